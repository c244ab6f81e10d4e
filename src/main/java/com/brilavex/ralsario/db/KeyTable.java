/*
 * Base for tables that keep one key per row: an id column at index 0 and a password column at
 * index 1.
 */
package com.brilavex.ralsario.db;

import android.app.Activity;

public abstract class KeyTable extends DatabaseTable {

    public static final int KEY_ID = 0;

    public static final int KEY_VALUE = 1;
    
    public static final String[] KEY_TABLE_COLS = { "_id", "password" };
    
	public KeyTable(Activity activity, String tableName) {
		super(activity, tableName, KEY_TABLE_COLS);
	}

}
