/*
 * Stand-in for the Dropbox Sync SDK's com.dropbox.sync.android.DbxFileStatus (that SDK can't be
 * had). Local files are always cached and latest.
 */
package com.dropbox.sync.android;

public class DbxFileStatus {

  public final boolean isCached = true;

  public final boolean isLatest = true;

}
