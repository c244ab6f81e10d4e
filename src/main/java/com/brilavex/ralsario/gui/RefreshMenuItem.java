/*
 * Adds a "Synchronize" menu entry that empties the clicked record's table on the client and then
 * starts the refresh task matching the table's name: ActivityRefresh, FavoriteRefresh or
 * ScanRefresh. A name matching none of the three leaves the table empty with no refresh started.
 */
package com.brilavex.ralsario.gui;

import android.graphics.drawable.Drawable;

import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.remote.ActivityRefresh;
import com.brilavex.ralsario.remote.FavoriteRefresh;
import com.brilavex.ralsario.remote.ScanRefresh;
import com.ralsario.R;

public class RefreshMenuItem extends TabOptMenu
{

  public RefreshMenuItem(BaseListView list_view)
  {
    super(list_view, "Synchronize");
  }

  @Override
  public void onClick(TableRecord rec)
  {

    // rec must be non-null, since its table is read before anything else.
    DatabaseTable table = rec.getTable();

    super.onClick(rec);

    // forget information cached on client side.
    table.deleteAllRecords();

    String name = table.getName();
    if (name == "Activity")
    {
      (new ActivityRefresh(getActivity())).execute(new Void[] {});
    }
    else if (name == "Favorite")
    {
      (new FavoriteRefresh(getActivity())).execute(new Void[] {});
    }
    else if (name == "Scans")
    {
      (new ScanRefresh(getActivity())).execute(new Void[] {});
    }

  }

  @Override
  public Drawable getIcon()
  {
    return (getIcon(R.drawable.opt_refresh));
  }
}
