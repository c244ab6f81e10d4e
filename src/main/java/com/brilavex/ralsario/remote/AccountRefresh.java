/*
 * Refresh task bound to the Account table, setting no dialog or filter of its own.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

public class AccountRefresh extends RefreshTask
{

  public final static String LOG_TAG = "AccountRefresh";

  public AccountRefresh(Activity activity)
  {
    super(activity, "Account");
  }

}
