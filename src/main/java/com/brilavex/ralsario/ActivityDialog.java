/*
 * A list dialog titled "Activity" whose newListView hook supplies an ActivityView, built from the
 * dialog's own getActivity() rather than the passed argument.
 */
package com.brilavex.ralsario;

import android.app.Activity;

import com.brilavex.dialog.ListViewDialog;
import com.brilavex.ralsario.gui.BaseListView;

/**
 * A dialog window containing a <code>BaseListView</code>.
 */
public class ActivityDialog extends ListViewDialog {

	public static final String LOG_TAG = "ActivityDialog";

  public ActivityDialog(Activity activity) {
		super(activity, "Activity");
	}

	public BaseListView newListView(Activity activity) {
		return (new ActivityView(getActivity()));
	}

}
