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

		// The order added here is the order of the entry fields. Each index selects a column name
		// from BARCODE_TABLE_COLS.
		Vector v = new Vector();
		v.add(BarcodeDbTable.BARCODE_TABLE_COLS[39]);
		v.add(BarcodeDbTable.BARCODE_TABLE_COLS[36]);
		v.add(BarcodeDbTable.BARCODE_TABLE_COLS[46]);
		v.add(BarcodeDbTable.BARCODE_TABLE_COLS[34]);
		v.add(BarcodeDbTable.BARCODE_TABLE_COLS[45]);
		v.add(BarcodeDbTable.BARCODE_TABLE_COLS[28]);

		setEntryFields((String[])v.toArray(new String[v.size()]));
	}

}
