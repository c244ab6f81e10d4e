/*
 * Declares the Dropbox table as a UserDbTable under the name getTable maps to it.
 */
package com.brilavex.ralsario.db;

import android.app.Activity;

public class DropboxTable extends UserDbTable {

	public final static String TABLE_NAME = "Dropbox";

	public DropboxTable(Activity activity) {
		super(activity, TABLE_NAME);
	}

}
