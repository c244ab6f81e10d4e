/*
 * Stand-in for the Dropbox Sync SDK's com.dropbox.sync.android.DbxPath (that SDK can't be had).
 */
package com.dropbox.sync.android;

public class DbxPath {

  protected String name;

  public DbxPath(String name) {
    this.name = name.startsWith("/") ? name.substring(1) : name;
  }

  public String toString() {
    return ("/" + name);
  }

}
