/*
 * Adds a "Modify Group" menu entry that, after the base TabOptMenu click handling, passes the
 * chosen record to the main activity's modify-group dialog and supplies its own icon.
 */
package com.brilavex.ralsario.gui;

import android.graphics.drawable.Drawable;

import com.brilavex.activity.MainActivity;
import com.brilavex.ralsario.db.TableRecord;
import com.ralsario.R;

public class ModifyGroupMenuItem extends TabOptMenu
{

  public static final String LOG_TAG = ModifyGroupMenuItem.class
      .getSimpleName();

  public ModifyGroupMenuItem(BaseListView list_view)
  {
    super(list_view, "Modify Group");
  }

  @Override
  public void onClick(TableRecord rec)
  {
    super.onClick(rec);

    // opens the modify group dialog for this record
    MainActivity.openDialog(MainActivity.DIALOG_MODIFY_GROUP, rec);

  }

  @Override
  public Drawable getIcon()
  {
    return (getIcon(R.drawable.opt_modify_group));
  }
}
