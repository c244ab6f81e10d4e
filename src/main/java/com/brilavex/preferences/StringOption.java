/*
 * An option shown as a button whose text mirrors its current string value; tapping it opens a
 * StringListDialog over the fixed values array, and onClick then reloads the stored value for its
 * token.
 */
package com.brilavex.preferences;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import com.brilavex.ralsario.db.RecData;

/**
 * A RecData database backed options.
 */
public class StringOption extends Option {

	public static final String LOG_TAG = "StringOption";

	protected Button button;

	protected String[] values;

	public StringOption(Context context, 
			String label, String desc, String token, String defaultVal, String[] values) {
		super(context, label, desc, token, defaultVal);

		this.values = values;

		button = new Button(context);
		setView(button); 

		// Runs only after button exists, because the overriding setValue writes the button text.
		setValue(defaultVal);
	}

	public void onClick(RecData opts) {
		setValue(opts.getValue(getToken()));
	}

	public void setValue(String str) {
		super.setValue(str);
		button.setText(str);
	}

	public String[] getValues() {
		return (values);
	}

	public Dialog showDialog(OptionsActivity activity) {
		return (new StringListDialog(activity, activity.opts, this, getValues()));
	}

}
