/*
 * Refresh task bound to the User table, with no extra settings.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

public class UserRefresh extends RefreshTask {
	public static final String LOG_TAG = "UserRefresh";

	public UserRefresh(Activity activity) {
		super(activity, "User"); 
	}

}
