/*
 * Stand-in for the Dropbox Sync SDK's com.dropbox.sync.android.DbxException (that SDK can't be
 * had).
 */
package com.dropbox.sync.android;

public class DbxException extends Exception {

  public DbxException(String msg) {
    super(msg);
  }

  /** No account is linked. */
  public static class Unauthorized extends DbxException {
    public Unauthorized(String msg) {
      super(msg);
    }
  }

}
