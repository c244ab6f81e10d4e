/*
 * Keeps one shared SQLiteOpenHelper over ralsario.db. getInstance hands it out, and open() opens
 * the writable database lazily, starting a background prune of expired Product rows on each fresh
 * open. The query, replace and delete methods open on demand, log exceptions, and return null or 0
 * on failure, while cursors from both query methods are kept in a shared list so close() can close
 * any left open. getTable maps names to DatabaseTable subclasses, which onCreate, onUpgrade and
 * convertData use to build tables; conversion copies rows out, drops and re-creates each table,
 * then copies them back under a progress dialog.
 */
package com.brilavex.ralsario.db;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.brilavex.ralsario.options.AccountOptions;
import com.brilavex.ralsario.options.NetworkOptions;
import com.brilavex.ralsario.options.ScannerOptions;
import com.brilavex.ralsario.remote.LookupListener;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.acra.ACRA;

/**
 * Singleton helper over ralsario.db. Cursors returned by its query methods are registered, so
 * close() can close any that are still open.
 */
public class Database extends SQLiteOpenHelper {
	  
	public static final String LOG_TAG = Database.class.getSimpleName();

	/**
	 * Tables created by onCreate and rebuilt by convertData, in this order; each name must be one
	 * getTable recognizes, since both call createTable on its result directly.
	 */
	public static final String[] tables = 
			{ 
		"Product", 
		"Scans", 
		"Favorite", 
		"Activity", 
		"Wiki", 
		"Dropbox", 
		"Crypt", 
		"User", 
		"Account" 
		};

	/**
	 * Set by getInstance on first use; later calls with other activities reuse it, so the first
	 * caller's Activity stays attached.
	 */
	protected static Database instance;

	protected static LookupListener lookupListener;

	/**
	 * Null until open() runs and again after close(); isOpen treats null as closed.
	 */
	protected SQLiteDatabase mDatabase;

	private static final String DATABASE_NAME = "ralsario.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, whose steps are keyed to versions 13, 14
	 * and 15.
	 */
	private static final int DATABASE_VERSION = 15;

	protected final File mDatabaseFile;

	protected Activity activity;

	/**
	 * Holds cursors handed out by the query methods so close() can close leftovers; closed ones
	 * are dropped by purgeCursors.
	 */
	protected Vector cursors = new Vector();

	/**
	 * Protected so callers go through getInstance; a null factory means the default cursor
	 * factory.
	 */
	protected Database(Activity activity) {
		super(activity, DATABASE_NAME, null, DATABASE_VERSION);
		this.activity = activity;
		mDatabaseFile = activity.getDatabasePath(DATABASE_NAME);
	}

	public Activity getActivity() {
		return (activity);
	}
	
	/**
	 * mDatabase is assigned before prune() because the prune thread's delete calls open() again;
	 * with the handle already set it finds the database open and does not start a second prune.
	 */
	protected SQLiteDatabase open() {
		if (!isOpen()) {
			mDatabase = getWritableDatabase();
			getTable("Product").prune();
		}
		return (mDatabase);
	}

	/**
	 * Works on an array copy so removing from the vector inside the loop does not skip entries;
	 * registered cursors are closed before the helper itself, and mDatabase is cleared so the next
	 * call reopens.
	 */
	public void close() {
		Cursor[] c_list = (Cursor[])cursors.toArray(new Cursor[cursors.size()]);
		for (int i = 0; i < c_list.length; i++) {
			if (!c_list[i].isClosed()) 
				c_list[i].close();
			cursors.remove(c_list[i]);
		}
	
		super.close();
		mDatabase = null;
	}

	public boolean isOpen() {
		return (mDatabase == null ? false : mDatabase.isOpen());
	}

	/**
	 * Returns 0 without asking SQLite when this helper holds no handle;
	 * SQLiteDatabase.releaseMemory is static, so its count is not limited to this database.
	 */
	public int releaseMemory() {
		return (mDatabase != null ? 
				SQLiteDatabase.releaseMemory() : 0);
	}

	public Cursor query(String sql) {
		return (query(sql, null));
	}

	/**
	 * Returns null when the database cannot be opened, the query throws, or the handle was closed
	 * right after the query; any other cursor is registered for close().
	 */
	public Cursor query(String sql, String[] selectionArgs) {
		SQLiteDatabase db = null;
		boolean succ = false;
		Cursor cursor = null;

		try {
			db = open();
			if (db == null)
				return (null);
			if (db != null && db.isOpen()) 
				cursor = db.rawQuery(sql, selectionArgs);
			// Set only when nothing threw, so the finally block inspects the cursor on the normal
			// path alone.
			succ = true;
		} catch (Exception db_err) {
			Log.w(LOG_TAG, "rawQuery: " + sql + " [" + selectionArgs + "]", db_err);
		} finally {
			/* discard the cursor when the database was closed underneath it */
			if (db != null && succ && cursor != null) {
				if (!db.isOpen()) 
					cursor.close();
				if (cursor.isClosed())
					cursor = null;
			}
		}

		// registerCursor ignores null and first purges cursors already closed.
		registerCursor(cursor);
		return (cursor);
	}

	/**
	 * Same flow as the raw query but through SQLiteDatabase.query; null columns selects every
	 * column, which DatabaseTable.getCursor relies on.
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		SQLiteDatabase db = null;
		boolean succ = false;
		Cursor cursor = null;

		try {
			db = open();
			if (db == null)
				return (null);
			if (db != null && db.isOpen()) 
				cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
			succ = true;
		} catch (Exception db_err) {
			Log.w(LOG_TAG, "query: " + table, db_err);
		} finally {
			/* discard the cursor when the database was closed underneath it */
			if (db != null && succ && cursor != null) {
				if (!db.isOpen()) 
					cursor.close();
				if (cursor.isClosed())
					cursor = null;
			}
		}
		registerCursor(cursor);
		return (cursor);
	}


	/**
	 * Returns the new row id; SQLiteDatabase.replace yields -1 on its own errors, and this method
	 * gives 0 when unopened or on an exception, so both 0 and -1 mean no row was written.
	 */
	public long replace(String table, ContentValues initialValues) {
		long ret = 0;
		// With no null-column hack, an empty ContentValues cannot be inserted.
		String nullColumnHack = null;

		try {
			SQLiteDatabase db = open();
			if (db == null) {
				ret = 0;
			} else if (db.isOpen()) {
				ret = db.replace(table, nullColumnHack, initialValues);
			}
		} catch (Exception db_err) {
			Log.w(LOG_TAG, "replace: " + table, db_err);
			ret = 0;
		}

		return (ret);
	}

	/**
	 * Returns the number of rows removed, or 0 when unopened or on an exception; a null
	 * whereClause removes every row.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		int ret = 0;

		try {
			SQLiteDatabase db = open();
			if (db == null) {
				ret = 0;
			} else if (db.isOpen()) {
				ret = db.delete(table, whereClause, whereArgs);
			}
		} catch (Exception db_err) {
			Log.w(LOG_TAG, "delete: " + table, db_err);
			ret = 0;
		}

		return (ret);
	}

	/**
	 * Builds a new table object bound to the current activity on each call. Names match
	 * case-sensitively and anything unlisted gives null; QRKey and Comment resolve here but are
	 * absent from tables, so onCreate does not create them.
	 */
	public DatabaseTable getTable(String name) {

		if (name.equals("Scans"))
			return (new ScanTable(getActivity()));

		if (name.equals("QRKey"))
			return (new QRKeyTable(getActivity()));

		if (name.equals("Dropbox"))
			return (new DropboxTable(getActivity()));
		if (name.equals("Account"))
			return (new AccountTable(getActivity()));

		if (name.equals("Product"))
			return (new ProductTable(getActivity()));
		if (name.equals("Favorite"))
			return (new FavoriteTable(getActivity()));
		if (name.equals("Activity"))
			return (new ActivityTable(getActivity()));
		if (name.equals("Wiki"))
			return (new WikiTable(getActivity()));
		if (name.equals("Comment"))
			return (new CommentTable(getActivity()));
		if (name.equals("Crypt"))
			return (new CryptTable(getActivity()));
		if (name.equals("User"))
			return (new UserTable(getActivity()));

		return (null);
	}

	/**
	 * Steps are cumulative: upgrading from 12 to 15 runs a full convertData rebuild, then creates
	 * Dropbox, Crypt and User, then Wiki and Account with default options. createTable uses IF NOT
	 * EXISTS, so tables the rebuild already made are left as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

		if (oldVer < 13 && newVer >= 13) {
			Log.v(LOG_TAG, "upgrading database from version " + oldVer + " to " + newVer);
			convertData(db);
		}
		
		if (oldVer < 14 && newVer >= 14) {
			Log.v(LOG_TAG, "upgrading database from version " + oldVer + " to " + newVer);
			getTable("Dropbox").createTable(db);
			getTable("Crypt").createTable(db);
			getTable("User").createTable(db);
		}

		if (oldVer < 15 && newVer >= 15) {
			Log.v(LOG_TAG, "upgrading database from version " + oldVer + " to " + newVer);
			getTable("Wiki").createTable(db);
			getTable("Account").createTable(db);
			AccountOptions.setDefaultOptions();
			NetworkOptions.setDefaultOptions();
			ScannerOptions.setDefaultOptions();
		}

	}

	/**
	 * Only a downgrade crossing below 13 rebuilds tables; others do nothing, replacing
	 * SQLiteOpenHelper's default of throwing on downgrade.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVer, int newVer) {
		if (oldVer >= 13 && newVer < 13) {
			Log.v(LOG_TAG, "downgrading database from version " + oldVer + " to " + newVer);
			convertData(db);
		}
	}


	/**
	 * Dialog that cannot be cancelled, on a 0 to 1000 scale: primary progress tracks tables and
	 * secondary progress tracks steps within the current table.
	 */
	public class ConvertProgressDialog extends ProgressDialog {

		public ConvertProgressDialog(Context context, int theme) {
			super(context, theme);

			setCanceledOnTouchOutside(false);
			setCancelable(false);
			setMax(1000);
			setProgress(0);
			setSecondaryProgress(0);
		}

		/**
		 * Looks up ProgressDialog's private mProgressNumber field by name; if no such field exists
		 * nothing changes, and any reflection failure is only logged so the dialog still shows.
		 */
		protected void onCreate(Bundle savedInstanceState) { 
			super.onCreate(savedInstanceState);
			/* hide the "x/max" progress number text via reflection */
			try {
				Class dialogClass = getClass().getSuperclass(); 
				Method setVisibility = TextView.class.getMethod("setVisibility", Integer.TYPE);
				Field[] fields = dialogClass.getDeclaredFields();
				for (Field field : fields) {
					if (field.getName().equalsIgnoreCase("mProgressNumber")) {
						field.setAccessible(true);
						TextView view = (TextView) field.get(this);
						setVisibility.invoke(view, View.GONE);
					}
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "Failed to invoke the progressDialog method 'setVisibility' and set 'mProgressNumber' to GONE.", e);
			}
		} 

	}

	/**
	 * Reads every row into memory, keeping only columns the table's current definition knows, then
	 * drops, re-creates and refills the table, so columns no longer defined are lost and new ones
	 * get no value. Every value is read with getString.
	 */
	public void convertTable(SQLiteDatabase db, DatabaseTable table, ConvertProgressDialog dlg) {
		String nullColumnHack = null;

		dlg.setSecondaryProgress(10);
		
		Cursor cursor = null;
		Vector rec_list = new Vector();
		try {
			// When the table does not exist the query throws, the cursor stays null, and the table
			// is simply created empty below.
			cursor = db.query(table.getName(), null, null, null, null, null, null, null);
		} catch (SQLiteException e) {
			Log.w(LOG_TAG, table.getName() + " cursor", e);
		}
		if (cursor != null) {
			String[] cols = cursor.getColumnNames();
			try {
				while (cursor.moveToNext()) {
					ContentValues values = new ContentValues();
					for (int i = 0; i < cols.length; i++) {
						if (table.isValidField(cols[i])) {
							values.put(cols[i], cursor.getString(i));
						}
					}
					rec_list.add(values);
				}
			} catch (OutOfMemoryError mem_err) {
				rec_list = new Vector();
				Log.e(LOG_TAG, "convertTable " + table.getName(), mem_err);
				ACRA.getErrorReporter().handleSilentException(mem_err);
			}
			cursor.close();
		}

		table.dropTable(db);
		dlg.setSecondaryProgress(20);
		table.createTable(db);
		for (int i = 0; i < rec_list.size(); i++) {
			ContentValues values = (ContentValues)rec_list.elementAt(i);
			// Runs from 30 to just under 1000: with 4 rows, i = 0 to 3 gives 30, 272, 515 and 757;
			// with no rows the loop never divides.
			dlg.setSecondaryProgress((int)(970.0f/rec_list.size() * i) + 30);
			// SQLiteDatabase.insert returns -1 on failure rather than throwing, so one bad row
			// does not stop the rest.
			db.insert(table.getName(), nullColumnHack, values);
		}

		dlg.setSecondaryProgress(1000);
	}

	public void convertData(SQLiteDatabase db) {
		ConvertProgressDialog dlg = new ConvertProgressDialog(getActivity(), 0);
		dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dlg.show();

		for (int i = 0; i < tables.length; i++) {
			// Steps by 1000/9 per table with the nine names in tables, so table i starts at 0,
			// 111, 222 and so on up to 888.
			dlg.setProgress((int)(1000.0f/tables.length * i));

			convertTable(db, getTable(tables[i]), dlg);
		}
		dlg.setProgress(1000);
		dlg.cancel();
	}

	/**
	 * Called by SQLiteOpenHelper when the file has no schema yet; resets option defaults, then
	 * creates every table in tables.
	 */
	public void onCreate(SQLiteDatabase db) {

		AccountOptions.setDefaultOptions();
		NetworkOptions.setDefaultOptions();
		ScannerOptions.setDefaultOptions();

		for (int i = 0; i < tables.length; i++) {
			getTable(tables[i]).createTable(db);
		}
	}


	public void onConfigure(SQLiteDatabase db) {
	}

	/**
	 * Returns null when type or name is empty; otherwise loads or creates the Activity record
	 * keyed by type, a slash and the lowercased name. For type "Product" and name "Milk" the key
	 * is "Product/milk", _page keeps "Milk", and the wiki name is "Product Milk".
	 */
	public TableRecord newActivity(String type, String name) {
		TableRecord act;
		DatabaseTable table;

		table = getTable("Activity");
		if (type.equals("") || name.equals("")) {
			act = null;
		} else {
			act = table.getRecord(type + "/" + name.toLowerCase());
			if (act == null)
				act = table.newRecord(type + "/" + name.toLowerCase());

			act.setValue("_table", type);
			act.setValue("_page", name);
			act.setStamp("_pageid");
			act.setValue(WikiDbTable.WIKI_NAME, type + " " + name);
			act.setStamp(WikiDbTable.WIKI_PUBLISH_TIME);
		}

		return (act);
	}

	/**
	 * Removes only closed cursors, leaving open ones registered; iterates over a copy so removal
	 * does not shift the loop.
	 */
	public void purgeCursors() {
		Cursor[] c_list = (Cursor[])cursors.toArray(new Cursor[cursors.size()]);
		for (int i = 0; i < c_list.length; i++) {
			if (c_list[i] != null) {
				if (c_list[i].isClosed())
					cursors.remove(c_list[i]);
			}
		}
	}

	/**
	 * Purging first keeps the list from growing with cursors callers have already closed.
	 */
	public void registerCursor(Cursor cursor) {
		purgeCursors();

		if (cursor != null) 
			cursors.add(cursor);
	}

	public void unregisterCursor(Cursor cursor) {
		if (cursor != null) {
			cursors.remove(cursor);
		}
	}

	/**
	 * Closes and unregisters together; closing a cursor directly leaves its entry until the next
	 * purge.
	 */
	public void close(Cursor cursor) {
		cursor.close();
		unregisterCursor(cursor);
	}

	/**
	 * Lazily creates the shared instance; once it exists the activity argument is ignored.
	 */
	public static Database getInstance(Activity activity) {
		if (instance == null)
			instance = new Database(activity);
		return (instance);
	}

	/**
	 * Stores the listener statically and logs its class name when it is not null.
	 */
	public static void setLookupListener(LookupListener l) {
		lookupListener = l;
		if (l != null)
			Log.v(LOG_TAG, "database lookup listener (" + l.getClass().getSimpleName() + ")");
	}

	public static LookupListener getLookupListener() {
		return (lookupListener);
	}

}
