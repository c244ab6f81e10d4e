/*
 * Names the Activity table for WikiDbTable and defines three activity labels, Update, Refresh and
 * Search, as public string constants.
 */
package com.brilavex.ralsario.db;

import android.app.Activity;

public class ActivityTable extends WikiDbTable {

  public static final String TABLE_NAME = "Activity";

  public static final String ACTIVITY_UPDATE = "Update";
  public static final String ACTIVITY_REFRESH = "Refresh";
  public static final String ACTIVITY_SEARCH = "Search";
  
  public ActivityTable(Activity parentActivity) {
    super(parentActivity, TABLE_NAME);
  }

}
