/*
 * Presents a query result as a read-only Cursor backed by TableRecord objects held in memory. The
 * constructor starts a CursorCacheTask thread that copies rows from the source cursor into
 * records, sets initialized and wakes any waiters. Every row accessor goes through getRecord,
 * which blocks in lock until that flag is set. Movement is bounded by cache_size, not by the
 * source's row count, and observer, requery and close calls have no effect.
 */
package com.brilavex.ralsario.db;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import java.util.Vector;

/** A cursor wrapper around a table query that precaches results.
 */
public class CursorCache
	implements Cursor {
  public static final String LOG_TAG = CursorCache.class.getName();

  protected Uri notificationUri;

  protected DatabaseTable table;

  /**
   * Written once by the loader thread after reading; volatile so other threads see the write.
   */
  protected volatile boolean initialized;

  protected Vector records;

  /**
   * Row count the cursor exposes: the smaller of the requested maximum and the source count, fixed
   * at construction.
   */
  protected int cache_size;

  /**
   * When true, the source cursor is left open after loading and up to 256 rows are read.
   */
  protected boolean persistent;

  protected int cache_max;

  /** The current row that the cursor is set. */
  protected int position;

  /** Constructs a new cached cursor for the given table and cursor.
   * @param table A database table the records belong to.
   * @param cursor A cursor to read the records from.
   */
  public CursorCache(DatabaseTable table, Cursor cursor) {
    this(table, cursor, 20, false);
  }

  public CursorCache(DatabaseTable table, Cursor cursor, int cache_size) {
    this(table, cursor, cache_size, false);
  }

  public CursorCache(DatabaseTable table, Cursor cursor, boolean is_persist) {
    this(table, cursor, 20, is_persist);
  }

  /**
   * With 500 source rows and the defaults, cache_size and cache_max are both 20 and the source is
   * closed after loading. With is_persist true, cache_size stays 20 but cache_max becomes 256, so
   * 256 rows are read. With 5 rows, both become 5.
   */
  public CursorCache(DatabaseTable parent_table, Cursor cursor, int max_cache_size, boolean is_persist) {
    super();

    records = new Vector();

    int tot_recs = cursor.getCount();

    this.table = parent_table;
    this.persistent = is_persist;

    // total records cursor can access. (without table query)
    cache_size = Math.min(max_cache_size, tot_recs);

    // number of records to load into cache.
    if (is_persist)
      cache_max = Math.min(256, tot_recs);
    else
      cache_max = cache_size; 

    (new CursorCacheTask(parent_table.getActivity(), cursor, cache_max)).start();
  }


  /**
   * Does nothing: when not persistent the source is closed by CursorGuiTask, and when persistent
   * this class never closes it.
   */
  @Override
  public void close() {
  }

  @Override
  public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
    // Replaces buffer.data with a new array instead of copying into the existing one; with no
    // record, the buffer is left unchanged.
    TableRecord rec = getRecord(position);
    if (rec != null) {
      buffer.data = rec.getValue(columnIndex).toCharArray();
      buffer.sizeCopied = buffer.data.length;
    }

  }

  @Override
  public void deactivate() {
  }

  @Override
  public byte[] getBlob(int columnIndex) {
    TableRecord rec = getRecord(position);
    return rec == null ? null : rec.getValue(columnIndex).getBytes();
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
    int idx = getColumnIndex(columnName);
    if (idx == -1)
      throw new IllegalArgumentException(columnName + " is an invalid column name.");

    return (idx);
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
    // Reports the window size, not how many rows actually loaded, so a counted row can still read
    // as null or 0 if loading stopped early.
    return (this.cache_size);
  }

  @Override
  public double getDouble(int columnIndex) {
    TableRecord rec = getRecord(position);
    // A missing record reads as 0 here and in the other numeric getters, and as null for strings,
    // blobs and extras.
    return rec == null ? 0 : rec.getDoubleValue(columnIndex);
  }

	@Override
	public Bundle getExtras() {
	  TableRecord rec = getRecord(position);
	  return rec == null ? null : rec.getBundle();
	}

	/** The extras are the records' own values; there is nothing else to store. */
	@Override
	public void setExtras(Bundle extras) {
	}
	  
  @Override
  public float getFloat(int columnIndex) {
	  TableRecord rec = getRecord(position);
	  return rec == null ? 0 : (float) rec.getDoubleValue(columnIndex);
  }

  @Override
  public int getInt(int columnIndex) {
	  TableRecord rec = getRecord(position);
	  return rec == null ? 0 : rec.getIntValue(columnIndex);
  }

  @Override
  public long getLong(int columnIndex) {
    TableRecord rec = getRecord(position);
    return rec == null ? 0 : rec.getLongValue(columnIndex);
  }

  @Override
  public int getPosition() {
    return position;
  }

  @Override
  public short getShort(int columnIndex) {
	  TableRecord rec = getRecord(position);
	  return rec == null ? 0 : (short) rec.getIntValue(columnIndex);
  }

  @Override
  public String getString(int columnIndex) {
    TableRecord rec = getRecord(position);
    return rec == null ? null : rec.getValue(columnIndex);
  }

  @Override
  public int getType(int columnIndex) {
    // Every column is reported as a string, and isNull always answers false, whatever the stored
    // value.
    return Cursor.FIELD_TYPE_STRING;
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
    return (this.cache_size != 0 && this.position == 0);
  }

  @Override
  public boolean isLast() {
    return (this.cache_size != 0 && this.position == records.size() - 1);
  }

  @Override
  public boolean isNull(int columnIndex) {
    return false;
  }

  @Override
  public boolean move(int offset) {
    // A move that would land outside the window fails and leaves position unchanged; for example,
    // from 18 with cache_size 20, move(3) gives 21 and returns false.
    int new_pos = position + offset;
    if (new_pos < 0 || new_pos >= cache_size)
      return false;

    position = new_pos;
    return true;
  }

  @Override
  public boolean moveToFirst() {
    if (this.cache_size == 0)
      return false;

    position = 0;
    return true;
  }

  @Override
  public boolean moveToLast() {
    if (this.cache_size == 0)
      return false;

    this.position = cache_size - 1;
    return true;
  }

  @Override
  public boolean moveToNext() {
    // Fails on an empty window or at the last row; since position starts at 0, the first call
    // moves to row 1.
    if (this.cache_size == 0 || this.position == this.cache_size - 1)
      return false;

    position++;
    return true;

  }

  @Override
  public boolean moveToPosition(int position) {
    if (position < 0 || position >= cache_size)
      return false;

    this.position = position;
    return true;
  }

  @Override
  public boolean moveToPrevious() {
    if (this.position == 0)
      return false;

    position--;
    return true;
  }

  @Override
  public void registerContentObserver(ContentObserver observer) {
    return;
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
    return;
  }

  @Override
  public boolean requery() {
    // no-op
    return false;
  }

  @Override
  public Bundle respond(Bundle bdl) {
    return (bdl);
  }

	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri)	{
	  notificationUri = uri;
	}
	  
	@Override
	public Uri getNotificationUri()	{
	  return (notificationUri);
	}
	  
  @Override
  public void unregisterContentObserver(ContentObserver observer) {
    return;
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    return;
  }

  public void lockDatabase() {
  }

  public void unlockDatabase() {
  }

  public void lockTable(String table_name) {
  }

  public void unlockTable(String table_name) {
  }

  public DatabaseTable getTable() {
    return (this.table);
  }

  /**
   * An out-of-window position returns null at once without waiting. An in-window position waits
   * for loading, then returns null if the loader stopped before reaching that row.
   */
  public TableRecord getRecord(int rec_pos) {
    TableRecord rec;

    if (rec_pos < 0 || rec_pos >= cache_size) {
      rec = null;
    } else {
      lock();
      try {
        if (rec_pos >= records.size())
          return null;

        rec = (TableRecord) records.elementAt(rec_pos);
      } finally {
        unlock();
      }
    }

    return (rec);
  }

  /**
   * Waits for loading, then copies every loaded record; in persistent mode this can be more than
   * getCount.
   */
  public TableRecord[] getRecords() {
    lock();
    try {
      return ((TableRecord[]) records.toArray(
            new TableRecord[records.size()]));
    } finally {
      unlock();
    }
  }

  public void setPersistent(boolean b) {
    this.persistent = b;
  }

  public boolean isPersistent() {
    return (this.persistent);
  }

  /** Waits until the cache has been populated. */
  public void lock() {
    // Waits on this object until the loader sets initialized and calls notifyAll, re-checking the
    // flag after each wakeup. An interrupt ends the wait early and is swallowed, so the caller may
    // then read a cache that is still filling.
    synchronized (this) {
      try {
        while (!initialized)
          wait();
      } catch (InterruptedException e) {
      }
    }
  }

  public void unlock() {
  }

  /**************************************************************************
   **************************************************************************
   * CursorCache inner classes.
   **************************************************************************
   **************************************************************************/

  /** Used to populate the cache.
   */
  public class CursorCacheTask extends Thread {

    /**
     * Set once before start; this cache_size holds the cache_max passed in and shadows the outer
     * cache_size inside run.
     */
    protected volatile Activity activity;

    protected volatile Cursor cursor;

    protected volatile int cache_size;

    public CursorCacheTask(Activity activity, Cursor cursor, int cache_size) {
      super();

      this.activity = activity;
      this.cursor = cursor;
      this.cache_size = cache_size;
    }

    @Override
    public void run() {

      // create records for cursor.
      int i = 0;
      // Reads rows from 0 up to this task's cache_size, stopping at the first row the source
      // cannot reach or once the source is closed, so records may come out short.
      for (i = 0; i < cache_size; i++) {
        if (this.cursor.isClosed() || !this.cursor.moveToPosition(i))
          break;

        // Column 0 of the source row becomes the row id, and setCursorValues then reads the
        // current row into the record.
        TableRecord rec = table.newRecord(this.cursor.getString(0));
        rec.setCursorValues(this.cursor);
        records.add(rec);
      }

      // release resources.
      if (!persistent && !this.cursor.isClosed()) {
        this.activity.runOnUiThread(new CursorGuiTask(this.cursor));
      }

      // initialized data cache.
      initialized = true;

      // initialized is set before notifyAll runs under the monitor that lock waits on, so a woken
      // waiter sees true and leaves its loop.
      synchronized (CursorCache.this) {
        CursorCache.this.notifyAll();
      }
    }

  }

  /** Used to close the cursor on the UI thread.
   */
  public class CursorGuiTask implements Runnable {

    protected Cursor cursor;

    public CursorGuiTask(Cursor cursor) {
      super();
      this.cursor = cursor;
    }

    public void run() {
      this.cursor.close();
    }

  }

}
