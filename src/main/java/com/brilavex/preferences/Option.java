package com.brilavex.preferences;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavex.ralsario.db.RecData;

/**
 * The view of one setting: its label, its description and the control that is clicked.
 */
public abstract class Option extends LinearLayout {

	protected String token;

	protected String defaultVal;

	protected View view;

	/**
	 * Sets no value: a subclass creates its control first and then calls setValue().
	 */
	public Option(Context context, 
			String label, String desc, String token, String defaultVal) {
		super(context);

		this.token = token;
		this.defaultVal = defaultVal;

		setOrientation(LinearLayout.VERTICAL);

		TextView text = new TextView(context);
		text.setText(label);
		text.setTextSize(18);
		addView(text);

		text = new TextView(context);
		text.setText(desc);
		addView(text);
	}

	public String getToken() {
		return (token);
	}

	/**
	 * Shows a stored value; each subclass puts it in its control.
	 */
	public void setValue(String str) {
	}

	public View getView() {
		return (view);
	}

	/**
	 * The control is shown below the description.
	 */
	public void setView(View view) {
		this.view = view;
		addView(view);
	}

	/**
	 * Writes the control's value under this option's token.
	 */
	public abstract void onClick(RecData opts);

	/**
	 * No dialog: OptionsActivity stores the value and saves.
	 */
	public Dialog showDialog(OptionsActivity activity) {
		return (null);
	}

}
