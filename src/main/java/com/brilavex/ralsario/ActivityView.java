/*
 * A wiki list named "Activity" with a twelve-option limit, set before its adapter is initialised.
 */
package com.brilavex.ralsario;

import android.app.Activity;

public class ActivityView extends WikiListView {

	public ActivityView(Activity activity) { 
		super(activity, "Activity");
		setMaxOpt(12);
		initAdapter();
	}

}
