/*
 * A UserLoad variant that supplies a ContactDialog for the given activity as its dialog.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

import com.brilavex.ralsario.ContactDialog;

public class ContactLoad extends UserLoad
{

  public final static String LOG_TAG = "ContactLoad";

  
  public ContactLoad(Activity activity)
  {
    super(activity, new ContactDialog(activity));
  }

}
