/*
 * Dialog that wraps a list view. newListView supplies a UserView named User for it to show.
 */
package com.brilavex.ralsario;

import android.app.Activity;

import com.brilavex.dialog.ListViewDialog;
import com.brilavex.ralsario.gui.BaseListView;

/**
 * A dialog listing the user view.
 */
@SuppressWarnings("deprecation")
public class UserDialog extends ListViewDialog
{
  public final static String LOG_TAG = "UserDialog";

  public UserDialog(Activity activity)
  {
    super(activity, "User");
  }

  @Override
  public BaseListView newListView(Activity activity)
  {
    return (new UserView(activity, "User"));
  }

}
