/*
 * Adds a menu entry that deletes a favorite: it reads the Favorite record at the clicked record's
 * cursor, deletes it locally by key, then sends a "remove" UpdateTask for it to the server.
 */
package com.brilavex.ralsario.gui;

import android.graphics.drawable.Drawable;

import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.remote.UpdateTask;
import com.ralsario.R;

public class RemoveFavoriteMenuItem extends TabOptMenu
{

  public static final String LOG_TAG = "RemoveFavoriteMenuItem";

  public RemoveFavoriteMenuItem(BaseListView list_view)
  { 
    // The label uses the list's name, giving "Delete Favorite Item" for a list named Favorite.
    super(list_view, "Delete " + list_view.getName() + " Item");
  }

  @Override
  public void onClick(TableRecord rec)
  {
    super.onClick(rec);

    DatabaseTable table = Database.getInstance(getActivity()).getTable("Favorite");

    // The Favorite record is read from the clicked record's cursor, so that cursor must sit on a
    // row the Favorite table can read.
    TableRecord fav = table.getRecord(rec.getCursor());

    // client side
    table.deleteRecord(fav.getKeyValue());

    // server side
    (new UpdateTask(getActivity(), fav, "remove")).execute(new Void[0]);

  }

  @Override
  public Drawable getIcon()
  {
    return (getIcon(R.drawable.opt_remove_favorite));
  }

}
