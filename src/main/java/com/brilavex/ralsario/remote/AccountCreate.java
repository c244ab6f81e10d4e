/*
 * Builds a new record in the local Account table from an id, name and type, then runs an update
 * task in create mode to send it to the remote repository.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

import com.brilavex.activity.MainActivity;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.db.UserDbTable;

/**
 * Creates a user account in the remote repository.
 */
public class AccountCreate extends UpdateTask
{

  public final static String LOG_TAG = AccountCreate.class.getName();


  public AccountCreate(Activity activity, TableRecord data)
  {
    super(activity, data, "create");
  }

  public static void create(String id, String name, String type)
  {
    MainActivity activity = MainActivity.getInstance();
    // Does nothing when no main activity instance exists or the Account table is not found.
    if (activity != null) {
      DatabaseTable table = Database.getInstance(activity).getTable("Account");
      if (table != null) {
        TableRecord data = table.newRecord(id);
        // The type goes into _page, the field AccountRegister matches against "Account".
        data.setValue("_page", type);
        data.setValue(UserDbTable.USER_NAME, name);
        new AccountCreate(activity, data).execute();
      }
    }
  }

}
