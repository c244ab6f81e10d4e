/*
 * Menu item that lets the user pick an image for the selected record. The record is stored on
 * MainActivity first, then the system picker is started for result with request code PICK_MEDIA,
 * which MainActivity receives in onActivityResult.
 */
package com.brilavex.ralsario.gui;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.brilavex.activity.MainActivity;
import com.brilavex.ralsario.db.TableRecord;
import com.ralsario.R;

public class CreateMediaMenuItem extends TabOptMenu {

	public final static String LOG_TAG = "CreateMediaMenuItem";

	public CreateMediaMenuItem(BaseListView list_view) {
		super(list_view, "Add Image..");
	}

	@Override
	public void onClick(TableRecord rec) {
    super.onClick(rec);

		MainActivity mainActivity = MainActivity.getInstance();
		// Nothing happens when no MainActivity instance exists.
		if (mainActivity != null) {
			mainActivity.setDialogRecord(rec);

			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			/* photo picker request code */
			mainActivity.startActivityForResult(photoPickerIntent, MainActivity.PICK_MEDIA);
		}
	}

	@Override
  public Drawable getIcon() {
    return (getIcon(R.drawable.opt_create_media));
  }

}
