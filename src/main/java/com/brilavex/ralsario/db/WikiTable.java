/*
 * Makes the wiki column layout concrete as the table named "Wiki".
 */
package com.brilavex.ralsario.db;

import android.app.Activity;

public class WikiTable extends WikiDbTable {

	public static final String TABLE_NAME = "Wiki";
	
	public WikiTable(Activity activity) {
		super(activity, TABLE_NAME);
	}
	
}
