package com.brilavex.ralsario.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MenuItem;

import com.brilavex.activity.MainActivity;
import com.brilavex.ralsario.ScanMapActivity;
import com.brilavex.ralsario.db.TableRecord;
import com.ralsario.R;

public class MapMenuItem extends TabOptMenu
{
  public static final String LOG_TAG = "MapMenuItem";

  protected MenuItem menuItem;

  public MapMenuItem(BaseListView list_view)
  {
    super(list_view, "Show on Map");
  }

  @Override
  public void onClick(TableRecord rec)
  {
    Activity activity = getActivity();

    // This runs before the null check, so the parent also sees a null record.
    super.onClick(rec);

    if (rec == null)
    {
      Log.w(LOG_TAG, "onClick: no record data.");
      return;
    }

    double lat = rec.getDoubleValue("scanLatitude");
    double lon = rec.getDoubleValue("scanLongitude");

    // The casts truncate, so any point with both |lat| and |lon| under 1 counts as no location. It
    // opens the map warning dialog instead of the map.
    if (((int) lat == 0) && ((int) lon == 0))
    {
      MainActivity.openDialog(MainActivity.DIALOG_MAP_WARN, rec);
    }
    else
    {
      Intent intent = new Intent(activity, ScanMapActivity.class);

      // The record fields travel to the map screen as intent extras.
      rec.addExtra(intent);

      activity.startActivity(intent);

    }

  }

  @Override
  public Drawable getIcon()
  {
    return (getIcon(R.drawable.opt_map));
  }

}
