/*
 * Reassigns a record's group, stored in its _page value. Setting a record relabels the dialog,
 * hints the current group and loads up to 100 distinct groups from the record's table as
 * autocomplete suggestions. OK with a valid name writes the name into the record and sends an
 * update UpdateTask with no network fields.
 */
package com.brilavex.dialog;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavex.activity.MainActivity;
import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.db.DistinctFilter;
import com.brilavex.ralsario.db.LimitFilter;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.remote.UpdateTask;
import com.ralsario.R;

import java.util.Vector;

public class ModifyGroupDialog extends DynamicDialog implements View.OnClickListener {

	public static final String LOG_TAG = "ModifyGroupDialog";

	protected Button yes_btn;

	protected Button no_btn;

	public ModifyGroupDialog(Activity activity) {
		super(activity);

		this.activity = activity;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.modify_group);

		yes_btn = (Button)this.findViewById(R.id.modify_group_ok_button);
		yes_btn.setOnClickListener(this);
		no_btn = (Button)this.findViewById(R.id.modify_group_cancel_button);
		no_btn.setOnClickListener(this);

	}

	@Override
	public void setRecord(TableRecord record) {
		super.setRecord(record);

		TextView group_lbl = (TextView)findViewById(R.id.modify_group_label);
		if (group_lbl != null) {
			// A null record blanks the label and hint and skips loading suggestions.
			if (record == null) {
				group_lbl.setText("");
			} else {
				group_lbl.setText("Enter Group for " + record.getValue("_table") + " '" + record.getValue("_pageid") + "':");
			}
		}

		AutoCompleteTextView group_txt = (AutoCompleteTextView)findViewById(R.id.modify_group_text);
		if (group_txt != null) {
			// The field is emptied on each record change so the hint, which shows the current
			// group, is visible.
			group_txt.setText("");
			if (record == null) {
				group_txt.setHint("");
			} else {
				group_txt.setHint(record.getValue("_page"));
				onRefreshList(group_txt, record);
			}
		}
	}

	public void onRefreshList(AutoCompleteTextView view, TableRecord record) {
		MainActivity activity = MainActivity.getInstance();
		DatabaseTable table = record.getTable();

		// Suggestions load only while a MainActivity instance exists, which also serves as the
		// adapter's context.
		if (activity != null) {

			// Asks for distinct _page values, capped at 100 rows by the limit filter.
			DistinctFilter f = new DistinctFilter("_page");
			f.addFilter(new LimitFilter(100));
			Cursor cursor = f.getCursor(table);
			if (cursor != null) {

				Vector v = new Vector();

				TableRecord[] recs = table.getRecords(cursor);
				for (int i = 0; i < recs.length; i++) {
					String str = recs[i].getValue("_page");
					// Null group values are skipped, so the dropdown holds no null entries.
					if (str != null)
						v.add(str);
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line,
						(String[])v.toArray(new String[v.size()]));
				view.setAdapter(adapter);
			} else {
				Log.w(LOG_TAG, "error retrieving cursor for distinct filter.");
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == yes_btn) {
			AutoCompleteTextView group_txt = (AutoCompleteTextView)findViewById(R.id.modify_group_text);
			if (group_txt != null) {
				// Checks run in order: blank input only warns, a name with any other character is
				// cleared and warned, and only a name of word characters and spaces is saved. For
				// example, Group 1 and my_group pass, while a-b fails.
				String str = group_txt.getText().toString().trim(); 
				if (str.equals("")) {
					Toast.makeText(activity, "No group name specified.", Toast.LENGTH_SHORT).show();
				} else if (!str.matches("[\\w\\d\\s]+")) {
					group_txt.setText(""); 
					Toast.makeText(activity, "Enter alphanumeric characters only.", Toast.LENGTH_SHORT).show();
				} else {
					TableRecord rec = getRecord();
					// The record object passed to setRecord is changed in place before the task
					// starts.
					rec.setValue("_page", str);

					UpdateTask task = new UpdateTask(getActivity(), rec, "update");
					task.setNetFields(new Vector()); /* nothing */
					task.execute();	
				}
			}
		}
	
	}

}
