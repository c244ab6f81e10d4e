/*
 * A list dialog titled "Crypt" whose newListView hook supplies a CryptView built from the activity
 * passed in.
 */
package com.brilavex.ralsario;

import android.app.Activity;

import com.brilavex.dialog.ListViewDialog;
import com.brilavex.ralsario.gui.BaseListView;

/**
 * A dialog window containing a <code>BaseListView</code>.
 */
public class CryptDialog extends ListViewDialog {

	public static final String LOG_TAG = "CryptDialog";

  public CryptDialog(Activity activity) {
		super(activity, "Crypt");
	}

	public BaseListView newListView(Activity activity) {
		return (new CryptView(activity, "Crypt"));
	}

}
