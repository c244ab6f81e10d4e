/*
 * Menu item that turns the selected row into a Favorite table record and runs an UpdateTask with
 * the "create" action on it.
 */
package com.brilavex.ralsario.gui;

import android.graphics.drawable.Drawable;

import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.remote.UpdateTask;
import com.ralsario.R;

public class CreateFavoriteMenuItem extends TabOptMenu {

	public final static String LOG_TAG = "CreateFavoriteMenuItem";

	public CreateFavoriteMenuItem(BaseListView list_view) {
		super(list_view, "Track Product");
	}

	@Override
	public void onClick(TableRecord rec) {
    super.onClick(rec);
		DatabaseTable favTable;
		TableRecord record;

		favTable = Database.getInstance(getActivity()).getTable("Favorite");
		// The Favorite record is built from the clicked record's cursor, not from the record
		// itself, so it is based on the row that cursor points at.
		record = favTable.getRecord(rec.getCursor());

		new UpdateTask(getActivity(), record, "create").execute();
	}


	@Override
  public Drawable getIcon() {
    return (getIcon(R.drawable.opt_create_favorite));
  }

}
