/*
 * Sends a scan record as an update, then clears the main activity's scan result and starts a
 * product search for numeric barcodes of 12 or 13 digits.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

import com.brilavex.activity.MainActivity;
import com.brilavex.ralsario.barcode.Barcode;
import com.brilavex.ralsario.db.TableRecord;

public class ScanUpdate extends UpdateTask {

	public static final String LOG_TAG = ScanUpdate.class.getName();

	protected TableRecord scan;

	public ScanUpdate(Activity activity, TableRecord record) {
		super(activity, record);
		this.scan = record;
	}

	public void onPostExecute(TableRecord result) {

		String barcode = scan.getKeyValue();

		MainActivity.clearScanResult();

		// e.g. a 13-digit numeric code starts a ProductSearch, while an 8-digit code does not.
		if (Barcode.isNumeric(scan.getKeyValue())) {
			/* upc-a, ean-13 and gtin-13 */
			if (barcode.length() == 12 || barcode.length() == 13) {
				ProductSearch ps = new ProductSearch(getActivity(),
						scan.getKeyValue());
				ps.execute();
			}
		}

		super.onPostExecute(result);
	}

}
