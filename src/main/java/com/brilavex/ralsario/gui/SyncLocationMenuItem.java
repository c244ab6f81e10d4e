/*
 * Menu item titled Mark Location that sends the tapped record to a remote update task.
 */
package com.brilavex.ralsario.gui;

import android.graphics.drawable.Drawable;

import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.remote.UpdateTask;
import com.ralsario.R;

public class SyncLocationMenuItem extends TabOptMenu {

  public final static String LOG_TAG = "SyncLocationMenuItem";

  public SyncLocationMenuItem(BaseListView list_view) {
    super(list_view, "Mark Location");
  }

  public void onClick(TableRecord rec) {
    super.onClick(rec);
    // The task is started with the create action on the activity of the owning list view.
    new UpdateTask(getActivity(), rec, "create").execute();
  }

  public Drawable getIcon() {
    return getIcon(R.drawable.opt_sync);
  }

}
