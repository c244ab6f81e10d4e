/*
 * Stand-in for the Dropbox Sync SDK's com.dropbox.sync.android.DbxAccountManager (that SDK
 * can't be had). Holds only what the app calls. The link is granted at once by DbxAuthActivity
 * and kept in the app's preferences.
 */
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class DbxAccountManager {

  protected Context context;

  protected DbxAccountManager(Context context) {
    this.context = context;
  }

  public static DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
    return (new DbxAccountManager(context));
  }

  public boolean hasLinkedAccount() {
    return (context.getSharedPreferences("dropbox", Context.MODE_PRIVATE).getBoolean("linked", false));
  }

  /**
   * Opens the sign-in screen; its result reaches the activity's onActivityResult with
   * requestCode.
   */
  public void startLink(Activity activity, int requestCode) {
    activity.startActivityForResult(new Intent(activity, DbxAuthActivity.class), requestCode);
  }

  static void link(Context context) {
    context.getSharedPreferences("dropbox", Context.MODE_PRIVATE).edit().putBoolean("linked", true).commit();
  }

  public DbxAccount getLinkedAccount() {
    return (hasLinkedAccount() ? new DbxAccount(this) : null);
  }

}
