/*
 * Passes the table name Comment to the WikiDbTable constructor and adds nothing else.
 */
package com.brilavex.ralsario.db;

import android.app.Activity;

public class CommentTable extends WikiDbTable {

  public static final String TABLE_NAME = "Comment";

  public CommentTable(Activity parentActivity) {
    super(parentActivity, TABLE_NAME);
  }

}
