package com.brilavex.ralsario.remote;

import android.app.Activity;

import com.brilavex.ralsario.db.TableRecord;

/**
 * Sends an updated user account record to the remote repository.
 */
public class AccountUpdate extends UpdateTask
{

  public final static String LOG_TAG = AccountUpdate.class.getName();


  public AccountUpdate(Activity activity, TableRecord data)
  {
    // Uses the two-argument UpdateTask constructor. AccountCreate passes "create" instead.
    super(activity, data);
  }

}
