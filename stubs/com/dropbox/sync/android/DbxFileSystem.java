/*
 * Stand-in for the Dropbox Sync SDK's com.dropbox.sync.android.DbxFileSystem (that SDK can't be
 * had): keeps the account's files as real files in the folder "Dropbox" of the app's storage.
 */
package com.dropbox.sync.android;

import java.io.File;
import java.io.IOException;

public class DbxFileSystem {

  protected File root;

  protected DbxFileSystem(File root) {
    this.root = root;
  }

  public static DbxFileSystem forAccount(DbxAccount account) throws DbxException.Unauthorized {
    if (account == null || !account.isLinked())
      throw new DbxException.Unauthorized("no linked account");
    return (new DbxFileSystem(new File(account.manager.context.getFilesDir(), "Dropbox")));
  }

  /** Files are written in place, so there is nothing left to sync. */
  public void syncNowAndWait() throws DbxException {
  }

  /**
   * @return null when the path names no file.
   */
  public DbxFileInfo getFileInfo(DbxPath path) throws DbxException {
    return (new File(root, path.name).exists() ? new DbxFileInfo() : null);
  }

  public void delete(DbxPath path) throws DbxException {
    if (!new File(root, path.name).delete())
      throw new DbxException("delete failed: " + path);
  }

  public DbxFile create(DbxPath path) throws DbxException {
    File file = new File(root, path.name);
    file.getParentFile().mkdirs();
    try {
      if (!file.createNewFile())
        throw new DbxException("file exists: " + path);
    } catch (IOException io_err) {
      throw new DbxException("create failed: " + path);
    }
    return (new DbxFile(file));
  }

  public DbxFile open(DbxPath path) throws DbxException {
    File file = new File(root, path.name);
    if (!file.exists())
      throw new DbxException("no file: " + path);
    return (new DbxFile(file));
  }

}
