/*
 * Binds the inherited barcode table behaviour to the table named Product.
 */
package com.brilavex.ralsario.db;

import android.app.Activity;

public class ProductTable extends BarcodeDbTable {

	public static final String TABLE_NAME = "Product";
	
	public ProductTable(Activity activity) {
		super(activity, TABLE_NAME);
	}
}
