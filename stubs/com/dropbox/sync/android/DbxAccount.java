/*
 * Stand-in for the Dropbox Sync SDK's com.dropbox.sync.android.DbxAccount (that SDK can't be
 * had).
 */
package com.dropbox.sync.android;

public class DbxAccount {

  protected DbxAccountManager manager;

  DbxAccount(DbxAccountManager manager) {
    this.manager = manager;
  }

  public DbxAccountInfo getAccountInfo() {
    return (new DbxAccountInfo("user@example.com", "Dropbox User"));
  }

  public boolean isLinked() {
    return (manager.hasLinkedAccount());
  }

}
