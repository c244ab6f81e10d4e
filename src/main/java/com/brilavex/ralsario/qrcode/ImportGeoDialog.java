/*
 * An entry dialog with latitude and longitude fields. Its updateRecord parses both values and
 * checks that they are in range. When they are valid, it creates a ScanCode whose text is
 * "geo:lat,lon", along with the main activity's location. When they are not, it only shows a
 * toast.
 */
package com.brilavex.ralsario.qrcode;

import android.app.Activity;
import android.widget.Toast;

import com.brilavex.activity.MainActivity;
import com.brilavex.dialog.EntryDialog;
import com.brilavex.ralsario.barcode.ScanCode;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.TableRecord;

/**
 * Turns a typed latitude and longitude into a <code>geo:lat,lon</code> scan.
 */
public class ImportGeoDialog extends EntryDialog {

	public static final String LOG_TAG = "ImportGeoDialog";

	public ImportGeoDialog(Activity activity) {
		super(activity);

		setEntryFields(new String[] { "EDITOR_latitude", "EDITOR_longitude" });
	}

	/**
	 * Every show starts on a blank entry record of its own.
	 */
	@Override
	public void setRecord(TableRecord record) {
		// The record passed in is ignored; a new record on the Scans table holds the two EDITOR_
		// fields.
		super.setRecord(new TableRecord(Database.getInstance(getActivity()).getTable("Scans")));
	}

	@Override
	public String getLabelText() {
		return ("Location in degrees:");
	}

	@Override
	public void updateRecord() {
		String lat_str = getRecord().getValue("EDITOR_latitude").trim();
		String lon_str = getRecord().getValue("EDITOR_longitude").trim();
		double lat, lon;
		try {
			lat = Double.parseDouble(lat_str);
			lon = Double.parseDouble(lon_str);
		} catch (NumberFormatException e) {
			// If either field fails to parse, both values become NaN, so the check below rejects
			// the pair.
			lat = lon = Double.NaN;
		}

		// NaN fails both range checks.
		if (!(Math.abs(lat) <= 90.0 && Math.abs(lon) <= 180.0)) {
			Toast.makeText(getActivity(), "Not a latitude and longitude.",
				Toast.LENGTH_SHORT).show();
			return;
		}

		// The trimmed text as typed goes into the code, not the parsed number, so "45.50" stays
		// "45.50" rather than becoming 45.5. The cast needs the dialog's activity to be a
		// MainActivity.
		new ScanCode(getActivity(), ((MainActivity)getActivity()).getLocation(),
			"geo:" + lat_str + "," + lon_str);
	}

}
