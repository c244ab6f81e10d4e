/*
 * Stand-in for the Dropbox Sync SDK's sign-in screen (that SDK can't be had): grants the link
 * at once and returns RESULT_OK.
 */
package com.dropbox.sync.android;

import android.app.Activity;
import android.os.Bundle;

public class DbxAuthActivity extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DbxAccountManager.link(getApplicationContext());
    setResult(RESULT_OK);
    finish();
  }

}
