/*
 * Holds one table row as text values keyed by column name, on top of RecData, for the
 * DatabaseTable that owns it. Index-based getters and setters turn an index into a column name
 * through the table, then use the name-based methods. Values come in from a Cursor row or a
 * ContentValues set, and commit hands the record back to the table. A record can also keep a list
 * of child records, created on first use, in which each child is matched by its _id and tagged
 * with this record's _id. getCursor shows the record as a one-row Cursor that reads its live
 * values.
 */
package com.brilavex.ralsario.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.StaleDataException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.brilavex.ralsario.util.Base64Coder;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Encapsulated key information pertaining to a table entry. 
 */
public class TableRecord extends RecData {
  public static final String LOG_TAG = "TableRecord";

  /**
   * These keys are column names shared by the user and wiki layouts: _access is column 4, _db 5,
   * _parentRowid 7, _table 8, _page 9 and _pageid 10.
   */
  public static final String PAGE = "_page";

  public static final String PAGE_ID = "_pageid";

  public static final String PARENT_ROW_ID = "_parentRowid";

  public static final String TABLE_NAME = "_table";

  public static final String DB_NAME = "_db";

  public static final String ACCESS_DATE = "_access";

  /**
   * The owning table, whose column names drive the constructor's defaults and every index-based
   * overload.
   */
  protected DatabaseTable table;

  /**
   * A raw Vector of TableRecord that stays null until getChildList or addChild(TableRecord[])
   * first creates it through loadChildList.
   */
  protected Vector children;

  public TableRecord(DatabaseTable table) {
    this(table, null);
  }

  public TableRecord(DatabaseTable table, Bundle bundle) {
    super(bundle);

    // This assignment must come before the loop, because getTable() returns this field.
    this.table = table;
    
    // Columns the bundle did not supply are set to empty strings, so every table column has a
    // value, while supplied columns keep theirs.
    for (int i = 0; i < getTable().cols.length; i++) {
      if (getProperty(getTable().cols[i]) == null)
        setValue(getTable().cols[i], "");
    }
  }

  /**
   * Each index overload resolves colIndex with table.getColumnName and then calls the name-based
   * method, so an index means a position in the table's column list.
   */
  public String getValue(int colIndex) {
    return getValue(table.getColumnName(colIndex));
  }

  public int getIntValue(int colIndex) {
    return getIntValue(table.getColumnName(colIndex));
  }

  public long getLongValue(int colIndex) {
    return getLongValue(table.getColumnName(colIndex));
  }

  public double getDoubleValue(int colIndex) {
    return getDoubleValue(table.getColumnName(colIndex));
  }

  public Bitmap getImageValue(int colIndex) {
    return getImageValue(table.getColumnName(colIndex));
  }

  public Bitmap getImageValue(String colName) {
    String str = getValue(colName);
    Bitmap bitmap;
    // An empty value means no image, so decoding is skipped.
    if (str.equals(""))
      bitmap = null;
    else {
      try {
        // The value is stored as Base64 text, and decodeByteArray returns null for bytes it cannot
        // read as an image.
        byte[] byte_ar = Base64Coder.decode(getValue(colName));
        bitmap = BitmapFactory.decodeByteArray(byte_ar, 0, byte_ar.length);
      }
      catch (IllegalArgumentException e) {
        // Malformed Base64 ends up here, and the log records the length of the stored text.
        Log.d(LOG_TAG, "getImageValue[" + colName + "]: " + str.length()
            + " bytes");
        bitmap = null;
      }
    }
    return bitmap;
  }

  public void setValue(int colIndex, String colValue) {
    setValue(table.getColumnName(colIndex), colValue);
  }

  public void setValue(int colIndex, int colValue) {
    setValue(table.getColumnName(colIndex), colValue);
  }

  @Override
  public void setValue(String colName, int colValue) {
    try {
      // Stores the decimal text, so 42 becomes "42".
      setValue(colName, String.valueOf(colValue));
    }
    catch (NumberFormatException e) {
      setValue(colName, 0);
    }
  }

  @Override
  public void setValue(String colName, String colValue) {
    super.setValue(colName, colValue);
  }

  public void setValue(int colIndex, long colValue) {
    setValue(table.getColumnName(colIndex), colValue);
  }

  @Override
  public void setValue(String colName, long colValue) {
    try {
      setValue(colName, String.valueOf(colValue));
    }
    catch (NumberFormatException e) {
      setValue(colName, 0L);
    }
  }

  public void setValue(int colIndex, boolean colValue) {
    setValue(table.getColumnName(colIndex), colValue);
  }

  public void setValue(int colIndex, double val) {
    setValue(table.getColumnName(colIndex), val);
  }

  public void setStamp(int colIndex) {
    setStamp(table.getColumnName(colIndex));
  }

  /**
   * Stores whole seconds since the epoch and drops the milliseconds, so 5,500 ms is stored as 5.
   */
  public void setStamp(String colName) {
    setValue(colName, System.currentTimeMillis() / 1000L);
  }

  public void setValue(int colIndex, Date date) {
    setValue(table.getColumnName(colIndex), date);
  }

  public void setFlag(int colIndex, int flag) {
    setFlag(table.getColumnName(colIndex), flag);
  }

  @Override
  public void setFlag(String colName, int flag) {
    // Reads the current value as an int, ORs in the new bits and writes the result back, so a
    // value of 4 with flag 1 becomes 5, and setting flag 1 again leaves it at 5.
    int newFlag = getIntValue(colName);
    newFlag |= flag;
    setValue(colName, newFlag);
  }

  public boolean isFlag(int colIndex, int flag) {
    return isFlag(table.getColumnName(colIndex), flag);
  }

  public void setCursorValues(Cursor cur) {
    // A null cursor is ignored, and otherwise the cursor's current row is copied, so the caller
    // must position it first.
    if (cur != null) {
      try {
        for (int i = 0; i < cur.getColumnCount(); i++) {
          // Every column is read with getString, so numbers arrive as text, and each cursor column
          // name is passed to setValue whether or not the table has that column.
          setValue(cur.getColumnName(i), cur.getString(i));
        }
      } catch (StaleDataException stale_err) {
        // A stale cursor ends the copy, but the values already copied stay set.
        Log.d(LOG_TAG, "setCursorValues: " + getTable().getName(), stale_err);
      }
    }
  }

  public void setContentValues(ContentValues values) {
    Set<Map.Entry<String, Object>> valueSet = values.valueSet();
    int i = 0;

    for (Map.Entry<String, Object> entry : valueSet) {
      String key = entry.getKey();
      // Each key is copied as text through getAsString, including keys the table lacks.
      setValue(key, values.getAsString(key));
      i++;
    }
  }

  public void commit() {
    // The table decides how the record is stored; this method only hands itself over.
    table.setRecord(this);
  }

  public DatabaseTable getTable() {
    return table;
  }
  
  public int getChildCount() {
    // Returns 0 until the list has been created, and it does not create the list.
    return (children == null ? 0 : children.size());
  }

  public void addChild(TableRecord rec[]) {
    // A null array is ignored, and the list is created before the per-record adds.
    if (rec != null) {
      if (children == null)
        children = loadChildList();

      for (int i = 0; i < rec.length; i++) {
        addChild(rec[i]);
      }
    }
  }

  public void addChild(TableRecord rec) {
    // findChild goes through getChildList, which creates the list when it is null, so the add
    // below always has a list; a child with the same _id is replaced rather than duplicated.
    TableRecord p_rec = findChild(rec.getValue("_id"));
    if (p_rec != null)
      removeChild(p_rec);

    // Links the child to this record by writing this record's _id into the child's _parentRowid.
    rec.setValue(PARENT_ROW_ID, getValue("_id"));
    children.add(rec);
  }

  public void removeChild(TableRecord rec) {
    // Matching is by _id, so a different object with the same _id removes the stored child.
    TableRecord ch_rec = findChild(rec.getValue("_id"));
    if (ch_rec != null)
      children.remove(ch_rec);
  }

  public TableRecord[] getChildList() {
    return getChildList(null);
  }

  public TableRecord[] getChildList(String name) {
    if (children == null)
      children = loadChildList();

    Vector r;
    // With a null name, every child is returned; otherwise only children whose _table equals the
    // name, ignoring case, so "wiki" matches "Wiki".
    if (name == null)
      r = children;
    else {
      r = new Vector();
      for (int i = 0; i < children.size(); i++) {
        TableRecord c = (TableRecord) children.elementAt(i);
        if (name.equalsIgnoreCase(c.getValue(TableRecord.TABLE_NAME)))
          r.add(c);
      }
    }

    // Returns a new array each time, so changing it does not change the stored list.
    return (TableRecord[]) r.toArray(new TableRecord[r.size()]);
  }

  public Vector loadChildList() {
    // Starts an empty list, and a subclass can override this to supply children.
    return new Vector();
  }

  public TableRecord findChild(String key) {
    // A linear scan by exact _id text that returns the first match, or null.
    TableRecord ch_list[] = getChildList();
    for (int i = 0; i < ch_list.length; i++) {
      if (ch_list[i].getValue("_id").equals(key))
        return (ch_list[i]);
    }
    return (null);
  }

  public int findChildIndex(String key) {
    // The result is a position in the full, unfiltered child list, or -1 if no child has that _id.
    TableRecord ch_list[] = getChildList();
    for (int i = 0; i < ch_list.length; i++) {
      if (ch_list[i].getValue("_id").equals(key))
        return (i);
    }
    return (-1);
  }

  public Cursor getCursor() {
    // Each call builds a new cursor over this same record, so reads through it show later setValue
    // calls.
    return new RecordCursor();
  }

  /**
   * A single-row Cursor over the enclosing record: the count is 1, the position is 0, and the
   * cursor reports being on both the first and the last row.
   */
  public class RecordCursor implements Cursor {

    public RecordCursor() {
      super();
    }

    @Override
    public void close() {

    }

    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
      // Replaces buffer.data with a new array instead of filling the existing one.
      buffer.data = getValue(columnIndex).toCharArray();
      buffer.sizeCopied = buffer.data.length;
    }

    @Override
    public void deactivate() {

    }

    @Override
    public byte[] getBlob(int columnIndex) {
      // Returns the text's bytes in the platform default charset, not decoded binary.
      return (getValue(columnIndex).getBytes());
    }

    @Override
    public int getColumnCount() {
      return (getTable().getColumnCount());
    }

    @Override
    public int getColumnIndex(String columnName) {
      return (getTable().getColumnIndex(columnName));
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
      int index = getColumnIndex(columnName);
      // getTable().getColumnIndex is expected to return -1 for an unknown name, which is turned
      // into the exception the Cursor contract asks for.
      if (index == -1)
        throw new IllegalArgumentException(columnName
            + " is an invalid column name.");
      return (index);
    }

    @Override
    public String getColumnName(int columnIndex) {
      return (getTable().getColumnName(columnIndex));
    }

    @Override
    public String[] getColumnNames() {
      return (getTable().getColumns());
    }

    @Override
    public int getCount() {
      return 1;
    }

    @Override
    public double getDouble(int columnIndex) {
      return (getDoubleValue(columnIndex));
    }

    @Override
    public Bundle getExtras() {
      // These extras are the record's own bundle from getBundle.
      return (getBundle());
    }

    /** The extras are the record's own values; there is nothing else to store. */
    @Override
    public void setExtras(Bundle extras) {
    }

    @Override
    public float getFloat(int columnIndex) {
      // Narrows the double value to a float.
      return ((float) getDoubleValue(columnIndex));
    }

    @Override
    public int getInt(int columnIndex) {
      return (getIntValue(columnIndex));
    }

    @Override
    public long getLong(int columnIndex) {
      return (getLongValue(columnIndex));
    }

    @Override
    public int getPosition() {
      return 0;
    }

    @Override
    public short getShort(int columnIndex) {
      // Narrows the int to 16 bits, so 70000 becomes 4464.
      return ((short) getIntValue(columnIndex));
    }

    @Override
    public String getString(int columnIndex) {
      return (getValue(columnIndex));
    }

    @Override
    public int getType(int columnIndex) {
      // Every column is reported as a string, since values are held as text.
      return FIELD_TYPE_STRING;
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
      return true;
    }

    @Override
    public boolean isAfterLast() {
      return false;
    }

    @Override
    public boolean isBeforeFirst() {
      return false;
    }

    @Override
    public boolean isClosed() {
      return false;
    }

    @Override
    public boolean isFirst() {
      return true;
    }

    @Override
    public boolean isLast() {
      return true;
    }

    @Override
    public boolean isNull(int columnIndex) {
      return false;
    }

    @Override
    public boolean move(int offset) {
      return false;
    }

    /**
     * Only positioning on the single row succeeds: moveToFirst, moveToLast and moveToPosition(0)
     * return true, and every relative move returns false.
     */
    @Override
    public boolean moveToFirst() {
      return true;
    }

    @Override
    public boolean moveToLast() {
      return true;
    }

    @Override
    public boolean moveToNext() {
      return false;
    }

    @Override
    public boolean moveToPosition(int position) {
      return (position == 0);
    }

    @Override
    public boolean moveToPrevious() {
      return false;
    }

    /**
     * Observers are not kept, so no change is ever announced.
     */
    @Override
    public void registerContentObserver(ContentObserver observer) {

    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public boolean requery() {
      // Nothing needs reloading, because reads come straight from the record.
      return true;
    }

    @Override
    public Bundle respond(Bundle extras) {
      return extras;
    }

    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {
      // Stored on the enclosing record, so every cursor from the same record shares one
      // notification Uri.
      notificationUri = uri;
    }

    @Override
    public Uri getNotificationUri() {
      return notificationUri;
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

  }

  protected Uri notificationUri;

}
