/*
 * An entry dialog preset to edit six product columns: manufacturer, SKU, model, size, colour and
 * description, each taken by index from BarcodeDbTable.BARCODE_TABLE_COLS.
 */
package com.brilavex.ralsario;

import android.app.Activity;

import com.brilavex.dialog.EntryDialog;
import com.brilavex.ralsario.db.BarcodeDbTable;

import java.util.Vector;

/**
 * A dialog to update fields located in a table record.
 */
public class EditProductDialog extends EntryDialog {

	public static final String LOG_TAG = 
		"EditProductDialog";

  public EditProductDialog(Activity activity) { 
		super(activity);

		Vector v = new Vector();
		v.add(BarcodeDbTable.BARCODE_TABLE_COLS[BarcodeDbTable.PRODUCT_MANUFACTURER]);
		v.add(BarcodeDbTable.BARCODE_TABLE_COLS[BarcodeDbTable.PRODUCT_SKU]);
		v.add(BarcodeDbTable.BARCODE_TABLE_COLS[BarcodeDbTable.PRODUCT_MODEL]);
		v.add(BarcodeDbTable.BARCODE_TABLE_COLS[BarcodeDbTable.PRODUCT_SIZE]);
		v.add(BarcodeDbTable.BARCODE_TABLE_COLS[BarcodeDbTable.PRODUCT_COLOR]);
		v.add(BarcodeDbTable.BARCODE_TABLE_COLS[BarcodeDbTable.PRODUCT_DESC]);

		// setEntryFields receives the columns in the order added above, as a String array of the
		// Vector's exact size.
		setEntryFields((String[])v.toArray(new String[v.size()]));
	}

}
