/*
 * Refreshes the Scans table through the generic RefreshTask.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

public class ScanRefresh
extends RefreshTask {

	public static final String LOG_TAG = "ScanRefresh";

	public ScanRefresh(Activity activity) {
		super(activity, "Scans");
	}

}
