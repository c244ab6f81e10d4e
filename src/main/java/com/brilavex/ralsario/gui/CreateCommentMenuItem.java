/*
 * Menu item that, after the base click handling, opens MainActivity's create-comment dialog and
 * passes it the selected record.
 */
package com.brilavex.ralsario.gui;

import android.graphics.drawable.Drawable;

import com.brilavex.activity.MainActivity;
import com.brilavex.ralsario.db.TableRecord;
import com.ralsario.R;

public class CreateCommentMenuItem extends TabOptMenu {

	public final static String LOG_TAG = "CreateCommentMenuItem";

	public CreateCommentMenuItem(BaseListView list_view) {
		super(list_view, "Add Comment..");
	}

	@Override
	public void onClick(TableRecord rec) {
    super.onClick(rec);
		/* open the add-comment dialog */
		MainActivity.openDialog(MainActivity.DIALOG_CREATE_COMMENT, rec);
	}


	/**
	 * Supplies the add-comment drawable through the base getIcon helper.
	 */
	@Override
  public Drawable getIcon() {
    return (getIcon(R.drawable.opt_create_comment));
  }

}
