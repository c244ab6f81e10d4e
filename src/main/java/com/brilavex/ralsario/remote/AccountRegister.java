/*
 * Runs the Account refresh and, once it finishes, scans the child records of the result for ones
 * whose _page is "Account". Each such child with a non-empty _pageid and a non-empty password has
 * its id, password and scavenge points saved to the options store; with several matching children
 * the last one wins. The base post-execute handling runs after the scan, whatever it found.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

import com.brilavex.activity.MainActivity;
import com.brilavex.preferences.Options;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.db.UserDbTable;

/**
 * Retrieves a user account from the remote repository and
 * stores its credentials locally.
 */
public class AccountRegister extends AccountRefresh
{

	public final static String LOG_TAG = AccountRegister.class.getName();
	
  protected TableRecord account;

  
	public AccountRegister(Activity activity)
	{
		super(activity);
	}


	@Override
	public void onPostExecute(TableRecord data)
	{
		if (data != null) {
			TableRecord users[] = data.getChildList();
			if (users != null) {
				for (int i = 0; i < users.length; i++) {
					if (users[i].getValue("_page").equals("Account")) {
						String userId = users[i].getValue("_pageid");
						// Both the id and the password must be present; otherwise this child is
						// skipped and no option is written.
						if (userId != null && !userId.equals("")) {
							String key = users[i].getValue(UserDbTable.USER_PASS);
							if (key != null && !key.equals("")) {
								Options.setValue(getActivity(), "com.ralsario.user_id", userId);
								Options.setValue(getActivity(), "com.ralsario.user_pass", key);
								Options.setValue(getActivity(), "com.ralsario.user_points", users[i].getValue(UserDbTable.SCAVENGE_POINTS));
							}
						}
					}
				}
			}
		}

		super.onPostExecute(data);
	}

	public static void register()
	{
		MainActivity activity = MainActivity.getInstance();
		// Does nothing if no main activity instance exists.
		if (activity != null) {
			new AccountRegister(activity).execute();
		}
	}

}
