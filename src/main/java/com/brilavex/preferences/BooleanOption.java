package com.brilavex.preferences;

import android.content.Context;
import android.widget.CheckBox;

import com.brilavex.ralsario.db.RecData;

/**
 * A check box stored as "1" or "0".
 */
public class BooleanOption extends Option {

	protected CheckBox check;

	public BooleanOption(Context context, 
			String label, String desc, String token, boolean defaultVal) {
		super(context, label, desc, token, defaultVal ? "1" : "0");

		check = new CheckBox(context);
		setView(check);

		setValue(this.defaultVal);
	}

	/**
	 * Reads a value as RecData.getBoolValue() does.
	 */
	public void setValue(String str) {
		check.setChecked(str.equals("1") || str.startsWith("t") || str.startsWith("T"));
	}

	/**
	 * The check box has already toggled when its click arrives.
	 */
	public void onClick(RecData opts) {
		opts.setValue(getToken(), check.isChecked());
	}

}
