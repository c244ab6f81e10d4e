/*
 * Collects a network name, a security type and a password through the three entry fields of an
 * EntryDialog and joins them into a Wi-Fi scan text. setRecord swaps in a fresh record, so earlier
 * entries don't carry over. updateRecord reads the fields back, rejects a blank name and passes
 * the joined text to ScanCode with the main activity's location.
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
 * Turns a typed network name, security type and password into a
 * <code>WIFI:S:..;T:..;P:..;;</code> scan.
 */
public class ImportWifiDialog extends EntryDialog {

	public static final String LOG_TAG = "ImportWifiDialog";

	public ImportWifiDialog(Activity activity) {
		super(activity);

		// These three keys are the ones updateRecord reads back with getValue.
		setEntryFields(new String[] { "EDITOR_ssid", "EDITOR_type", "EDITOR_password" });
	}

	/**
	 * Every show starts on a blank entry record of its own.
	 */
	@Override
	public void setRecord(TableRecord record) {
		// The record passed in is ignored. The new one belongs to the Scans table.
		super.setRecord(new TableRecord(Database.getInstance(getActivity()).getTable("Scans")));
	}

	@Override
	public String getLabelText() {
		return ("Wifi network (type WEP, WPA or nopass):");
	}

	@Override
	public void updateRecord() {
		// The name is trimmed, so a name of only spaces counts as none entered.
		String ssid = getRecord().getValue("EDITOR_ssid").trim();
		if (ssid.equals("")) {
			Toast.makeText(getActivity(), "No network name entered.",
				Toast.LENGTH_SHORT).show();
			return;
		}

		// The type is trimmed but the password is not, so spaces in a password survive. For
		// example, Home, WPA and secret give WIFI:S:Home;T:WPA;P:secret;;.
		new ScanCode(getActivity(), ((MainActivity)getActivity()).getLocation(),
			"WIFI:S:" + ssid + ";T:" + getRecord().getValue("EDITOR_type").trim() +
			";P:" + getRecord().getValue("EDITOR_password") + ";;");
	}

}
