/*
 * Names the Account table and passes that name to the UserDbTable constructor.
 */
package com.brilavex.ralsario.db;

import android.app.Activity;

public class AccountTable extends UserDbTable {

  public static final String TABLE_NAME = "Account";

  public AccountTable(Activity parentActivity) {
    super(parentActivity, TABLE_NAME);
  }

}
