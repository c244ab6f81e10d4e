/*
 * Binds the user column layout to the table named "User".
 */
package com.brilavex.ralsario.db;

import android.app.Activity;

public class UserTable extends UserDbTable {

	public static final String TABLE_NAME = "User";
	
	public UserTable(Activity activity) {
		super(activity, TABLE_NAME);
	}
	
}
