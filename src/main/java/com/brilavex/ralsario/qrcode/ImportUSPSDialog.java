/*
 * Accepts a typed tracking number only when Barcode.isUSPS passes it, then makes a scan of it at
 * the main activity's location. Any other input gets a short toast.
 */
package com.brilavex.ralsario.qrcode;

import android.app.Activity;
import android.widget.Toast;

import com.brilavex.activity.MainActivity;
import com.brilavex.dialog.EditorDialog;
import com.brilavex.ralsario.barcode.Barcode;
import com.brilavex.ralsario.barcode.ScanCode;

/**
 * Turns a typed USPS tracking number into a scan.
 */
public class ImportUSPSDialog extends EditorDialog {

	public static final String LOG_TAG = "ImportUSPSDialog";

	public ImportUSPSDialog(Activity activity) {
		super(activity);
	}

	public String getLabelText() {
		return ("USPS tracking number:");
	}

	public void updateText(String str) {
		// Only numbers Barcode.isUSPS accepts become a scan.
		if (!Barcode.isUSPS(str)) {
			Toast.makeText(getActivity(), "Not a USPS tracking number.",
				Toast.LENGTH_SHORT).show();
			return;
		}

		// The number is handed on exactly as typed, with no trimming or reformatting.
		new ScanCode(getActivity(), ((MainActivity)getActivity()).getLocation(), str);
	}

}
