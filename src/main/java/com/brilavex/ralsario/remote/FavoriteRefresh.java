/*
 * Refresh task bound to the Favorite table, setting no dialog or filter of its own.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

public class FavoriteRefresh extends RefreshTask
{

  public final static String LOG_TAG = "FavoriteRefresh";

  public FavoriteRefresh(Activity activity)
  {
    super(activity, "Favorite");
  }

}
