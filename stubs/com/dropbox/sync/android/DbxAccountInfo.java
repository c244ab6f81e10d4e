/*
 * Stand-in for the Dropbox Sync SDK's com.dropbox.sync.android.DbxAccountInfo (that SDK can't
 * be had).
 */
package com.dropbox.sync.android;

public class DbxAccountInfo {

  public final String email;

  public final String displayName;

  DbxAccountInfo(String email, String displayName) {
    this.email = email;
    this.displayName = displayName;
  }

}
