/*
 * Turns whatever text is entered into a scan at the main activity's current location.
 */
package com.brilavex.ralsario.qrcode;

import android.app.Activity;

import com.brilavex.activity.MainActivity;
import com.brilavex.dialog.EditorDialog;
import com.brilavex.ralsario.barcode.ScanCode;

/**
 * Turns typed text into a QR code scan.
 */
public class ImportTextDialog extends EditorDialog {

	public static final String LOG_TAG = "ImportTextDialog";

	public ImportTextDialog(Activity activity) {
		super(activity);
	}

	public String getLabelText() {
		return ("Text of the QR code:");
	}

	public void updateText(String str) {
		// No check is made here, and the string goes to ScanCode exactly as given.
		new ScanCode(getActivity(), ((MainActivity)getActivity()).getLocation(), str);
	}

}
