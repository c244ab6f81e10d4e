/*
 * Lookup task bound to the Wiki table that searches by the given keyword.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

public class WikiLookup extends LookupTask {
	public static final String LOG_TAG = "WikiLookup";

	public WikiLookup(Activity activity, String keyword) {
		super(activity, "Wiki", keyword);
	}

}
