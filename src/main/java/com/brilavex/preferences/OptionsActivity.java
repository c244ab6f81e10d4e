/*
 * Builds a scrolling vertical panel of option widgets and routes taps on them. onCreate fetches
 * the shared Options holder and creates the ScrollView and its LinearLayout before initOptions
 * feeds each entry of the subclass's getOptionList to add, so add depends on panel and opts
 * already existing. add seeds each widget from the stored property for its token and makes this
 * activity its click listener.
 */
package com.brilavex.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Vector;

/**
 * An activity capable of managing a list of preferences.
 */
public abstract class OptionsActivity extends Activity 
	implements View.OnClickListener {

	public static String LOG_TAG = "OptionsActivity";

	public static final int DIALOG_SEARCH = 1;

	protected Options opts;

	protected LinearLayout panel;

	protected Vector opt_list;

	public OptionsActivity() {
		opt_list = new Vector();
	}


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		opts = Options.getInstance(this);

		ScrollView sc_panel = new ScrollView(this);
		sc_panel.setSmoothScrollingEnabled(true);

		panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(0x20000066); 

		sc_panel.addView(panel);

		initOptions();

		setContentView(sc_panel);
	}

	/**
	 * Invoked to create the option GUI elements.
	 */
	public void initOptions() {
		Option[] optViews = getOptionList();
		for (int i = 0; i < optViews.length; i++) {
		  add(optViews[i]);
		}
	}

	/**
	 * Obtain a list of option GUI elements to manage.
	 */
	public abstract Option[] getOptionList();

	public void add(Option opt) {
		opt_list.add(opt);

		opt.setPadding(4,4,4,4);
		panel.addView(opt, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		String str = opts.options.getProperty(opt.getToken());
		if (str != null) {
			opt.setValue(str);
    }

		opt.getView().setOnClickListener(this);
	}

	public void onClick(View v) {
		Option opt = null;
		int opt_idx;

		for (opt_idx = 0; opt_idx < opt_list.size(); opt_idx++) {
			opt = (Option)opt_list.elementAt(opt_idx);
			if (opt.getView() == v) {
				break;
			}
		}
		// The loop ends with opt_idx equal to the size only when no registered option owns the
		// tapped view; opt then holds the last option checked, or null on an empty list, so the
		// method must return here.
		if (opt_idx == opt_list.size()) {
			Log.d(LOG_TAG, "onClick: unknown view " + v.getClass().getName()); 
			return;
		}

		Dialog dlg = opt.showDialog(this);
		// A null dialog means the option handles the tap itself, so its value is applied and the
		// options saved at once.
		if (dlg == null) {
			opt.onClick(opts.options);
			opts.save();
		}
	}

}
