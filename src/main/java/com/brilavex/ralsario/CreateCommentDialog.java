/*
 * An editor dialog for a note on a table record, labelled with the record's _table and _pageid
 * values, that rejects text shorter than 32 characters.
 */
package com.brilavex.ralsario;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.brilavex.dialog.EditorDialog;

/**
 * Accepts a comment for a table record.
 */
public class CreateCommentDialog extends EditorDialog 
	implements View.OnClickListener {

	public static final String LOG_TAG = "CreateCommentDialog";

  public CreateCommentDialog(Activity activity) { 
		super(activity);
	}

	public String getLabelText() {
		return ("Note for " + record.getValue("_table") + " '"
				+ record.getValue("_pageid") + "':");
	}

	public void updateText(String text) {
		// For example, a 31-character text only shows a toast and returns; 32 or more characters
		// are passed on with the "Comment" label.
		if (text.length() < 32) {
			Toast.makeText(getActivity(), "Comment must be at least 32 characters.", 
				Toast.LENGTH_SHORT).show();
			return;
		}

		updateText(text, "Comment");
	}

}
