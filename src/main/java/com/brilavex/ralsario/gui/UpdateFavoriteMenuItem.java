/*
 * Menu option that, when picked on a list row, finds the matching row in the Favorite table and
 * starts an update task for it. Its icon comes from the favorite-update drawable.
 */
package com.brilavex.ralsario.gui;

import android.graphics.drawable.Drawable;

import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.remote.UpdateTask;
import com.ralsario.R;

public class UpdateFavoriteMenuItem extends TabOptMenu {

	public static final String LOG_TAG = UpdateFavoriteMenuItem.class.getSimpleName();

	public UpdateFavoriteMenuItem(BaseListView list_view) {
		super(list_view, "Modify Favorite");
	}

	@Override
	public void onClick(TableRecord rec) {
		super.onClick(rec);

		DatabaseTable table = Database.getInstance(getActivity()).getTable(
				"Favorite");
		// The Favorite record is read through the clicked record's cursor rather than looked up by
		// a key value.
		TableRecord fav = table.getRecord(rec.getCursor());

		// The task gets the Favorite record and the "update" action string, and is started with an
		// empty Void array as its parameters.
		UpdateTask update = new UpdateTask(getActivity(), fav, "update");
		update.execute(new Void[0]);
	}

	@Override
	public Drawable getIcon() {
		return getIcon(R.drawable.opt_update_favorite);
	}

}
