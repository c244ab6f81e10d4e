/*
 * Binds the inherited barcode table behaviour to the table named Scans.
 */
package com.brilavex.ralsario.db;

import android.app.Activity;

public class ScanTable extends BarcodeDbTable {

    public static final String TABLE_NAME = "Scans";
    
    public ScanTable(Activity activity) {
		super(activity, TABLE_NAME);
	}
}
