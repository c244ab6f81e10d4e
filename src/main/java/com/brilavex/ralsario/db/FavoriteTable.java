/*
 * Declares the Favorite table as a BarcodeDbTable under the name getTable maps to it.
 */
package com.brilavex.ralsario.db;

import android.app.Activity;

public class FavoriteTable extends BarcodeDbTable {

	public final static String TABLE_NAME = "Favorite";

	public FavoriteTable(Activity activity) {
		super(activity, TABLE_NAME);
	}
	
}
