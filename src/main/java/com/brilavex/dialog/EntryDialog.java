/*
 * Lists a record's chosen fields as one labeled EditText per row in a single-column grid and
 * writes edits back into that record. Call setEntryFields before setRecord, since setRecord loads
 * those names into the adapter. Each key release in a row copies that row's text into the record,
 * and OK sends the whole record in an update UpdateTask.
 */
package com.brilavex.dialog;

import android.app.Activity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.remote.UpdateTask;
import com.ralsario.R;

public abstract class EntryDialog extends DynamicDialog implements View.OnClickListener {

	public static final boolean DEBUG = false;

	public static final String LOG_TAG = "EntryDialog";

	private static final int THEME_BLACK = 0;
	private static final int THEME_PAPER = 1;
	private static final int THEME_CUTE = 2;
	
	protected TextView mLabel;

	protected GridView mGrid;

	protected Button yes_btn;

	protected Button no_btn;

	protected String[] entryFields;
	
	protected EntryAdapter adapter;

	public EntryDialog(Activity activity) {
		super(activity);

		this.activity = activity;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.entry);

		mLabel = (TextView)findViewById(R.id.entry_label);
		mGrid = (GridView)findViewById(R.id.entry_grid);

		yes_btn = (Button)this.findViewById(R.id.entry_ok_button);
		yes_btn.setOnClickListener(this);
		no_btn = (Button)this.findViewById(R.id.entry_cancel_button);
		no_btn.setOnClickListener(this);

		mGrid.setNumColumns(1);
		mGrid.setVerticalSpacing(8);

		adapter = new EntryAdapter();
		mGrid.setAdapter(adapter);

	}

	public void setEntryFields(String[] fields) {
		entryFields = fields;
	}

	@Override
	public void setRecord(TableRecord record) {
		super.setRecord(record);

		setLabel();
		// setFields walks the entryFields array, so it has to be set, and non-null, by this point.
		adapter.setFields(entryFields);
	}

	public String getLabelText() {
		// Uses _db in the label, e.g. Attributes for Books '42':, and gives an empty string with
		// no record.
		return (record == null ? "" : "Attributes for " + record.getValue("_db")  + " '" + record.getValue("_pageid") + "':");
	}

	public void setLabel() {
		setLabel(getLabelText());
	}

	public void setLabel(String text) {
		if (mLabel != null) {
			mLabel.setText(text);
		}
	}

	/**
	 * Binds one row's EditText to one field of one record, so each row writes only its own field.
	 */
	public class AdapterKeyListener implements View.OnKeyListener {
		private TableRecord record;
		private String field;
		private EditText view;
		public AdapterKeyListener(TableRecord record, String field, EditText view) {
			this.record = record;
			this.field = field;
			this.view = view;
		}

		public void updateRecord() {
			record.setValue(field, view.getText().toString());
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean consumed = false;
			// Only key releases copy the text, and they are reported as consumed; key presses pass
			// on to the EditText.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				updateRecord();
				consumed = true;
			}
			return (consumed);
		}

	}

	public class EntryAdapter extends ArrayAdapter {

		public EntryAdapter() {
			super(EntryDialog.this.getActivity(), R.layout.entry_row);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled row views are reused, and each bind replaces the text, hint and key
				// listener, so an old listener does not keep writing a recycled row into another
				// field.
				convertView = getLayoutInflater().inflate(R.layout.entry_row, null);
			}

			String field = getItem(position).toString();

			TextView label = (TextView)convertView.findViewById(R.id.entry_row_label);
			EditText text = (EditText)convertView.findViewById(R.id.entry_row_text);
			// Field names are cut after a seven-character prefix such as EDITOR_: EDITOR_TITLE is
			// labeled TITLE, and a name shorter than seven characters throws.
			label.setText(field.substring("EDITOR_".length()));
			// The row shows the record's current value, with the full field name as hint.
			text.setText(getRecord().getValue(field));
			text.setInputType(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
			text.setOnKeyListener(new AdapterKeyListener(getRecord(), field, text));
			text.setHint(field);

			return convertView;
		}

		public void setFields(String[] fields) {
			// Clearing first keeps a later setRecord from duplicating rows.
			clear();

			for (int i = 0; i < fields.length; i++) {
				add(fields[i]);
			}
		}

	}

	public void updateRecord() {
		// Sends the record as it stands, holding only the values that the row key listeners have
		// copied into it.
		UpdateTask task = new UpdateTask(getActivity(), getRecord(), "update");
		task.execute();	
	}

	public void onClick(View v) {
		super.onClick(v);

		if (v == yes_btn) {
			updateRecord();
		}
	}
}
