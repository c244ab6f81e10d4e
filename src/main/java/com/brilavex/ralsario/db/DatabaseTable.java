/*
 * Base for table types sharing one schema rule: the first column is the TEXT primary key, _create,
 * _modify and _expire are INT, and every other column is TEXT. Reads go through the shared
 * Database query method and turn cursor rows into TableRecord objects keyed by column 0. setRecord
 * writes a whole record with replace, refreshing its _access stamp and expiry, or deletes it when
 * _create is -1, and prune() starts a thread that deletes expired rows.
 */
package com.brilavex.ralsario.db;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.brilavex.preferences.Options;

import java.util.Date;
import java.util.Vector;

import org.acra.ACRA;

public abstract class DatabaseTable {

	public static final String LOG_TAG = DatabaseTable.class.getName();

	protected Activity activity;

	protected String name;

	/**
	 * Order matters: index 0 is the key matched by getCursor(String) and read by the getRecord and
	 * getRecords methods.
	 */
	protected String[] cols;

	public DatabaseTable(Activity activity, String name, String[] cols) {
		this.activity = activity;
		this.name = name;
		this.cols = cols;
	}

	public String getName() {
		return (name);
	}

	public String[] getColumns() {
		return (cols);
	}

	/**
	 * An out-of-range index gives an empty string after a warning instead of throwing.
	 */
	public String getColumnName(int colIndex) {
		String s;

		if (colIndex < 0 || colIndex >= cols.length) {
			Log.w(LOG_TAG, "getColumnName["+getName()+"]: unknown column index "+colIndex+" (max "+cols.length+")");
			s = "";
		} else {
			s = cols[colIndex];
		}

		return (s);
	}

	/**
	 * Matches case-insensitively; -1 when the name is not a column.
	 */
	public int getColumnIndex(String name) {
		int i;

		for (i = 0; i < cols.length; i++) {
			if (name.equalsIgnoreCase(cols[i]))
				return (i);
		}

		return (-1);
	}

	public int getColumnCount() {
		return (cols.length);
	}

	/**
	 * Errors, such as dropping a table that does not exist, are logged and reported silently
	 * through ACRA, so convertTable goes on to createTable.
	 */
	public void dropTable(SQLiteDatabase db) {
		String sql;
		
		sql = "DROP TABLE " + getName();
		try {
			db.execSQL(sql);

		} catch (SQLiteException e) {
			Log.w(LOG_TAG, getName(), e);
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	/**
	 * For columns _id, name, _create this builds CREATE TABLE IF NOT EXISTS T (_id TEXT PRIMARY
	 * KEY, name TEXT, _create INT). An existing table keeps its old columns; only a drop and
	 * re-create changes its schema.
	 */
	public void createTable(SQLiteDatabase db) {
		String sql;

		sql = "CREATE TABLE IF NOT EXISTS " + getName() + " (";

		for (int i = 0; i < cols.length; i++) {
			if (i != 0) {
				sql += ", ";
			}

			if (cols[i].equals("_create") || cols[i].equals("_modify") || cols[i].equals("_expire")) {
				sql += cols[i] + " INT";
			} else {
				sql += cols[i] + " TEXT";
			}

			if (i == 0)
				sql += " PRIMARY KEY";
		}

		sql += ")";
		try {
			db.execSQL(sql);
		} catch (SQLiteException e) {
			Log.w(LOG_TAG, getName(), e);

			ACRA.getErrorReporter().handleSilentException(e);
			return;
		}
		Log.v(LOG_TAG, "database table '" + getName() + "' verified.");

	}

	/**
	 * All rows and columns; Database registers the cursor, and the caller should close it.
	 */
	public Cursor getCursor() {
		Cursor cursor;

		try {
			cursor = Database.getInstance(getActivity()).query(getName(), null, null,  null, null, null, null, null); 
		} catch (SQLiteException e) {
			Log.w("DatabaseTable", getName() + " cursor", e);
			cursor = null;
		}

		return (cursor);
	}

	/**
	 * Matches column 0 whatever its name; null when the table has no columns or the query fails.
	 */
	public Cursor getCursor(String keyValue) {
		Cursor cursor = null;

		if (cols.length >= 1) {
			try {
				cursor = Database.getInstance(getActivity()).query(getName(), null, cols[0] + "=?", new String[] { keyValue }, null, null, null, null);
			} catch (IllegalStateException ill_err) {
				Log.w(LOG_TAG, "getCursor: "+keyValue, ill_err);
			} catch (SQLiteException sql_err) {
				Log.w("DatabaseTable", getName(), sql_err);
				cursor = null;
			}
		}

		return (cursor);
	}

	/**
	 * A table without _page and _pageid columns gets null, since Database.query logs the failure
	 * and returns no cursor.
	 */
	public Cursor getPageCursor(String page, String pageId) {
		Cursor cursor = null;
		
		if (cols.length >= 1) {
			try {
				cursor = Database.getInstance(getActivity()).query(getName(), null, "_page=? and _pageid=?", new String[] { page, pageId }, null, null, null, null);
			} catch (SQLiteException sql_err) {
				Log.w(LOG_TAG, getName(), sql_err);
				cursor = null;
			}
		}
		
		return (cursor);
	}

	/**
	 * Uses only the first matching row, reusing keyValue as the key, and closes its cursor; null
	 * when nothing matches.
	 */
	public TableRecord getRecord(String keyValue) {
		TableRecord rec;

		rec = null;
		Cursor cur = getCursor(keyValue);
		if (cur != null) {
			while (cur.moveToNext()) {
				rec = newRecord(keyValue);
				rec.setCursorValues(cur);
				break;
			}
			cur.close();
		}

		return (rec);
	}

	/**
	 * Reads the cursor's current row without moving it; the caller positions the cursor and keeps
	 * it open.
	 */
	public TableRecord getRecord(Cursor cursor) {
		TableRecord rec;

		rec = newRecord(cursor.getString(0));
		rec.setCursorValues(cursor);

		return (rec);
	}

	public TableRecord getRecord(long val) {
		return (getRecord(String.valueOf(val)));
	}

	/**
	 * Gives an empty array rather than null when no cursor can be had.
	 */
	public TableRecord[] getRecords() {
		Vector ret_list;
		TableRecord rec;

		ret_list = new Vector();
		rec = null;
		Cursor cur = getCursor();
		if (cur != null) {
			while (cur.moveToNext()) {
				rec = newRecord(cur.getString(0));
				rec.setCursorValues(cur);
				ret_list.add(rec);
			}
			cur.close();
			
			return ((TableRecord[])ret_list.toArray(new TableRecord[ret_list.size()]));
		}
		
		return (new TableRecord[0]);
	}

	public TableRecord[] getRecords(Cursor cursor) {
		Vector ret_list;
		TableRecord[] rec_list;
		TableRecord rec;

		if (cursor instanceof CursorCache) {
			// A CursorCache starts on its first row, so moveToNext would pass over it.
			rec_list = ((CursorCache) cursor).getRecords();
		} else if (cursor != null) {
			ret_list = new Vector();
			rec = null;
			// Other cursors are read from their current position onward and left open for the
			// caller.
			while (cursor.moveToNext()) {
				rec = newRecord(cursor.getString(0));
				rec.setCursorValues(cursor);

				ret_list.add(rec);
			}

			rec_list = (TableRecord[])ret_list.toArray(new TableRecord[ret_list.size()]); 
		} else {
			rec_list = new TableRecord[0];
		}

		return (rec_list);
	}

	/**
	 * Closes the cursor it opened once the records are built.
	 */
	public TableRecord[] getRecords(String keyValue) {
		TableRecord[] recs;

		Cursor cur = getCursor(keyValue);
		recs = getRecords(cur);
		if (cur != null)
			cur.close();

		return (recs);
	}

	public TableRecord newRecord(String keyValue) {
		TableRecord rec = new TableRecord(this);
		rec.setKeyValue(keyValue);
		return (rec);
	}

	public TableRecord newRecord(long keyValue) {
		return (newRecord(String.valueOf(keyValue)));
	}

	/**
	 * Seconds since the epoch plus the configured days, at least one: an option of 0 or below
	 * still gives now + 86400, and 7 gives now + 604800.
	 */
	public long currentExpireTime() {
		return (new Date().getTime() / 1000) +
				(long)(Math.max(1, Options.getInt(getActivity(), "com.ralsario.expire_time")) * 86400);
	}

	/**
	 * A _create value of -1 deletes the record instead; otherwise every column is written, so the
	 * stored row is replaced as a whole rather than merged.
	 */
	public void setRecord(TableRecord rec) {
		String[] cols = getColumns();
		ContentValues values;

		if (rec.getIntValue("_create") != -1) {
			rec.setStamp("_access");

			rec.setValue("_expire", currentExpireTime());
	
			values = new ContentValues();
			for (int i = 0; i < cols.length; i++) {
				values.put(cols[i], rec.getValue(cols[i]));
			}
			Database db = Database.getInstance(getActivity());
			db.replace(getName(), values); 
		} else {
			deleteRecord(rec.getKeyValue());
		}

	}

	public void deleteAllRecords() {
		Database db = Database.getInstance(getActivity());
		// A null where clause removes every row.
		db.delete(getName(), null, new String[0]); 
		Log.d(LOG_TAG, "deleted all records from table " + getName());
	}

	public void deleteRecord(String keyValue) {
		deleteRecords(keyValue, "_id");
	}

	/**
	 * field is placed in the SQL text, so it must be a column name; only keyValue is bound as an
	 * argument.
	 */
	public void deleteRecords(String keyValue, String field) {
		Database db = Database.getInstance(getActivity());

		db.delete(getName(), field + "=?", new String[] { keyValue }); 
		Log.d(LOG_TAG, "deleted record '" + keyValue + "' from table " + getName());
	}

	/**
	 * Rows with _expire 0 never expire; others go once their seconds stamp is in the past. Returns
	 * the count deleted, 0 on failure.
	 */
	public int deleteExpiredRecords() {
		int cnt;
		long now;
		Database db;

		db = Database.getInstance(getActivity());
		now = (new Date().getTime() / 1000);
		cnt = db.delete(getName(), "_expire != 0 and _expire < ?", new String[] { String.valueOf(now) }); 
		
		Log.d(LOG_TAG, "deleteExpiredRecords: " + getName());
		return (cnt);
	}

	/**
	 * Copies a column only when the target is empty or "0" and the source is not, so target values
	 * win: a source name of "  Tea " fills an empty target with "Tea", while a target "Milk" is
	 * kept.
	 */
	public void fillValues(TableRecord fRec, TableRecord tRec) {
		String fStr, tStr;

		for (int i = 0; i < cols.length; i++) {
			fStr = fRec.getValue(cols[i]);
			if (fStr.equals("") || fStr.equals("0"))
				continue;

			tStr = tRec.getValue(cols[i]);
			if (tStr.equals("") || tStr.equals("0")) { 
				tRec.setValue(cols[i], fStr.trim());
			}
		}
	}

	public TableRecord findRecord(TableRecord[] recs, String value) {
		return (findRecord(recs, value, "_id"));
	}

	/**
	 * Returns the first record from this same table whose field equals value ignoring case; null
	 * when recs is null or nothing matches.
	 */
	public TableRecord findRecord(TableRecord[] recs, String value, String field) {
		TableRecord record = null;

		if (recs != null) {
			for (int i = 0; i < recs.length; i++) {
				if (recs[i].getTable().getName().equals(getName())) {
					if (recs[i].getValue(field).equalsIgnoreCase(value)) {
						record = recs[i];
						break;
					}
				}
			}
		}

		return (record);
	}

	protected Activity getActivity() {
		return (this.activity);
	}

	/**
	 * Case-insensitive membership test; convertTable uses it to decide which columns survive a
	 * rebuild.
	 */
	public boolean isValidField(String field) {
		boolean found;
		String[] cols;
		int i;

		found = false;
		cols = getColumns();
		for (i = 0; i < cols.length; i++) {
			if (field.equalsIgnoreCase(cols[i])) {
				found = true;
				break;
			}
		}

		return (found);
	}
	
	/**
	 * Starts itself in the constructor, so creating one runs deleteExpiredRecords on a new thread.
	 */
	public class PruneTask extends Thread {
		public PruneTask() {
			start();
		}

		public void run() {
			deleteExpiredRecords();
		}
	}

	/**
	 * Returns at once; the count of deleted rows is not passed back.
	 */
	public void prune() {
		new PruneTask();
	}

}
