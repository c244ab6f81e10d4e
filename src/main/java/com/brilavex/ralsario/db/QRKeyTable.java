/*
 * Binds the key table column layout to the table named QRKey.
 */
package com.brilavex.ralsario.db;

import android.app.Activity;

public class QRKeyTable extends KeyTable {

    public static final String TABLE_NAME = "QRKey";

	public QRKeyTable(Activity activity) {
		super(activity, TABLE_NAME);
	}

}
