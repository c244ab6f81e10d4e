/*
 * Abstract text-entry dialog. Setting a record relabels it and clears the field, and OK with
 * non-blank text hands the trimmed string to a subclass's updateText. The two-argument updateText
 * is offered for that step: it turns the text into a new Wiki table record keyed by the source
 * record's database and page id, and sends it with a create UpdateTask.
 */
package com.brilavex.dialog;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.db.WikiDbTable;
import com.brilavex.ralsario.remote.UpdateTask;
import com.ralsario.R;

import java.util.Vector;

public abstract class EditorDialog extends DynamicDialog implements View.OnClickListener {

	public static final boolean DEBUG = false;

	public static final String LOG_TAG = "EditorDialog";

	/**
	 * Theme ids for setEditorTheme; applyPreferences always picks the black one.
	 */
	private static final int THEME_BLACK = 0;
	private static final int THEME_PAPER = 1;
	private static final int THEME_CUTE = 2;
	
	protected TextView mLabel;

	protected EditText mText;

	protected Button yes_btn;

	protected Button no_btn;

	public EditorDialog(Activity activity) {
		super(activity);

		this.activity = activity;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.editor);

		mLabel = (TextView)findViewById(R.id.editor_label);
		mText = (EditText)findViewById(R.id.editor_text);

		yes_btn = (Button)this.findViewById(R.id.editor_ok_button);
		yes_btn.setOnClickListener(this);
		no_btn = (Button)this.findViewById(R.id.editor_cancel_button);
		no_btn.setOnClickListener(this);

		applyPreferences();
	}

	@Override
	public void setRecord(TableRecord record) {
		super.setRecord(record);

		// Relabeling also empties the text field, so a reused dialog starts each record with an
		// empty field.
		setLabel();
	}

	public abstract String getLabelText();

	public void setLabel() {
		setLabel(getLabelText());
	}

	public void setLabel(String text) {
		if (mLabel != null) {
			mLabel.setText(text);
		}

		if (mText != null) {
			mText.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means an empty entry still closes the dialog, with only the toast as
		// feedback.
		super.onClick(v);

		if (v == yes_btn) {
			// Surrounding whitespace is trimmed, so input made only of spaces counts as no text.
			String str = mText.getText().toString().trim();
			if (str.equals("")) {
				Toast.makeText(activity, "No text entered.", Toast.LENGTH_SHORT).show();
			} else {
				updateText(str);
			}
		}
	}

	public abstract void updateText(String str);
	
	public void updateText(String str, String tableName) {
		// Without a record nothing is sent; without a Wiki table the method also returns quietly.
		TableRecord rec = getRecord();
		if (rec != null) {
			DatabaseTable table = Database.getInstance(getActivity()).getTable("Wiki");
			if (table == null)
				return;

			// The new record's key joins the lowercased _db value and _pageid, e.g. _db Books and
			// _pageid 42 give books/42.
			String uri = rec.getValue("_db").toLowerCase() + "/" + rec.getValue("_pageid");
			TableRecord cmt = table.newRecord(uri);
			cmt.setValue("_page", tableName);
			cmt.setValue("_pageid", rec.getValue("_pageid"));
			cmt.setValue(WikiDbTable.WIKI_TEXT, str);

			// Only the Wiki text column is listed as a network field for the create request.
			Vector fields = new Vector();
			fields.add(table.getColumnName(WikiDbTable.WIKI_TEXT));
			
			UpdateTask task = new UpdateTask(getActivity(), cmt, "create");
			task.setNetFields(fields);
			task.execute();
		}
	}

	public void applyPreferences() {

		setEditorTheme(THEME_BLACK);

	}

	public void setEditorTheme(int theme_id) {

		// All themes share this padding and scroll styling; an unknown theme id gets these but
		// keeps the current background, shadow and colors.
		if (mText != null) {
			mText.setPadding(15, 15, 15, 15);
			mText.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			mText.setHorizontalFadingEdgeEnabled(false);
			mText.setVerticalFadingEdgeEnabled(true);

			switch (theme_id) {
			case THEME_PAPER:
				mText.setBackgroundResource(R.drawable.bgpaper);
				mText.setShadowLayer(1f, 1f, 1f, 0xFFFFFFFF);
				mText.setTextColor(0xFF000000);
				break;
			case THEME_CUTE:
				mText.setBackgroundResource(R.drawable.bgcute);
				mText.setShadowLayer(2f, 0f, 0f, 0xFFFF77FF);
				mText.setTextColor(0xFFFFFFFF);
				break;
			case THEME_BLACK:
				mText.setBackgroundResource(R.drawable.bgblack);
				mText.setShadowLayer(4f, 2f, 2f, 0xFF000000);
				mText.setTextColor(0xFFFFFFFF);
				break;
			}
		}

	}
}
