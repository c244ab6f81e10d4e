/*
 * Shows a dialog naming a record's table and page id and, when its OK button is pressed, closes
 * itself and asks the shared MainActivity instance to launch a system image picker. The pick
 * result therefore returns to that activity under MainActivity.PICK_MEDIA, not to this dialog. The
 * cancel button only dismisses, through the base class.
 */
package com.brilavex.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavex.activity.MainActivity;
import com.brilavex.ralsario.db.TableRecord;
import com.ralsario.R;

public class CreateMediaDialog extends DynamicDialog implements View.OnClickListener {

	public static final String LOG_TAG = "CreateMediaDialog"; 
	public static final int SELECT_PHOTO = 1;


	protected ImageView imageView;

	protected Button yes_btn;

	protected Button no_btn;

	public CreateMediaDialog(Activity activity) {
		super(activity); 

		this.activity = activity;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.create_media);

		imageView = (ImageView)findViewById(R.id.create_media_image);

		yes_btn = (Button)this.findViewById(R.id.create_media_ok_button);
		yes_btn.setOnClickListener(this);
		no_btn = (Button)this.findViewById(R.id.create_media_cancel_button);
		no_btn.setOnClickListener(this);
	}

	@Override
	public void setRecord(TableRecord record) {
		super.setRecord(record);

		TextView media_lbl = (TextView)findViewById(R.id.create_media_label);
		// A null record blanks the label. Otherwise it reads, for example, Select media for Books
		// '42': when _table is Books and _pageid is 42.
		if (media_lbl != null) {
			if (record == null) {
				media_lbl.setText("");
			} else {
				media_lbl.setText("Select media for " + record.getValue("_table") + " '" + record.getValue("_pageid") + "':");
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The base click handler dismisses the dialog for either button before the picker is
		// launched.
		super.onClick(v);

		if (v == yes_btn) {
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, MainActivity.PICK_MEDIA);
		}
	
	}

	public void startActivityForResult(Intent intent, int id) {
		// With no MainActivity instance the request is dropped silently, since the activity that
		// starts the picker is the one that receives its result.
		MainActivity activity = MainActivity.getInstance();
		if (activity != null) {
			activity.startActivityForResult(intent, id);
		}
	}

}
