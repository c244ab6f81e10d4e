/*
 * Shows a title-less dialog listing string choices for one option and stores the picked choice.
 * The constructor builds a vertical LinearLayout holding the inner StringListView, whose
 * ArrayAdapter wraps the given values and whose item clicks come back to this dialog. onItemClick
 * reads the tapped string from that adapter, writes it under the option's token, lets the option
 * refresh from the stored values, saves and dismisses.
 */
package com.brilavex.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

public class StringListDialog extends Dialog 
	implements AdapterView.OnItemClickListener {

	public static final String LOG_TAG = "StringListDialog";

	protected StringListView view;

	protected Activity activity;

	protected Option opt;

	protected Options opts;

	public StringListDialog(Activity activity, Options opts, Option opt, String[] values) {
		super(activity);

		this.activity = activity;
		this.opts = opts;
		this.opt = opt;
		
		// set up dialog
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		LinearLayout l = new LinearLayout(activity);

		l.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

		// add list view
		view = new StringListView(activity, values);
		l.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
    l.setOrientation(LinearLayout.VERTICAL);
		
		setContentView(l);
		// The constructor shows the dialog itself, so a caller receives an already visible dialog.
		show();
	}

	public void onItemClick(AdapterView parent, 
			View v, int position, long id) { 
		String str = (String)view.adapter.getItem(position);
		opts.options.setValue(opt.getToken(), str);
		opt.onClick(opts.options);
		opts.save();
		dismiss();
	}

	public class StringListView extends ListView {

		/**
		 * Public so the outer dialog's onItemClick can look up the tapped string by its position.
		 */
		public ArrayAdapter adapter;

		public StringListView(Context context, String[] values) {
			this(context, values, null);
		}

		public StringListView(Context context, String[] values, String defaultVal) {
			super(context);

			adapter = new ArrayAdapter(
						context, android.R.layout.simple_list_item_1, values);
			setClickable(true);
			setLongClickable(false);
			setDividerHeight(0);
			setFadingEdgeLength(0);
		  setAdapter(adapter);
		  setOnItemClickListener(StringListDialog.this);
		}
	 
	}

}
