/*
 * Looks up one barcode in the Scans table through the generic LookupTask.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

public class ScanLookup
		extends LookupTask {

	public static final String LOG_TAG = "ScanLookup";

	public ScanLookup(Activity activity, String barcode) {
		super(activity, "Scans", barcode);
	}

}
