/*
 * Checks that the typed text is an e-mail address and turns it into a scan of a PayPal payment
 * link for that account. The scan is made with the main activity's current location.
 */
package com.brilavex.ralsario.qrcode;

import android.app.Activity;
import android.net.Uri;
import android.util.Patterns;
import android.widget.Toast;

import com.brilavex.activity.MainActivity;
import com.brilavex.dialog.EditorDialog;
import com.brilavex.ralsario.barcode.ScanCode;

/**
 * Turns the e-mail address of a PayPal account into a scan of its payment link.
 */
public class ImportPaypalDialog extends EditorDialog {

	public static final String LOG_TAG = "ImportPaypalDialog";

	public ImportPaypalDialog(Activity activity) {
		super(activity);
	}

	public String getLabelText() {
		return ("PayPal account e-mail:");
	}

	public void updateText(String str) {
		// A string the platform's e-mail pattern rejects, such as "shop at example", only shows a
		// short toast, and no scan is made.
		if (!Patterns.EMAIL_ADDRESS.matcher(str).matches()) {
			Toast.makeText(getActivity(), "Not an e-mail address.",
				Toast.LENGTH_SHORT).show();
			return;
		}

		String url = "https://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business=" + Uri.encode(str);
		// The cast needs the dialog's activity to be a MainActivity, whose getLocation is passed
		// to ScanCode with the link.
		new ScanCode(getActivity(), ((MainActivity)getActivity()).getLocation(), url);
	}

}
