/*
 * Loads User records through the refresh task, with a dialog attached and the results filtered by
 * a sort on the _modify field.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

import com.brilavex.ralsario.UserDialog;
import com.brilavex.ralsario.db.FieldSort;
import com.brilavex.ralsario.db.FilterCriteria;
import com.brilavex.ralsario.db.TableFilter;

public class UserLoad extends UserRefresh {
	public static final String LOG_TAG = "UserLoad";

	public UserLoad(Activity activity) {
		this(activity, null);
	}

	public UserLoad(Activity activity, 
		UserDialog dialog) {
		super(activity);

		// A null dialog is replaced by a new UserDialog for the activity.
		setDialog((dialog != null) ?
			dialog : new UserDialog(activity));
		TableFilter filter = new FilterCriteria();
		filter.addFilter(new FieldSort("_modify"));
		setFilter(filter);
	}

}
