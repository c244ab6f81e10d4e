/*
 * Stand-in for the Dropbox Sync SDK's com.dropbox.sync.android.DbxFile (that SDK can't be had):
 * a real local file.
 */
package com.dropbox.sync.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DbxFile {

  protected File file;

  DbxFile(File file) {
    this.file = file;
  }

  public void close() {
  }

  public FileOutputStream getWriteStream() throws IOException {
    return (new FileOutputStream(file));
  }

  public FileInputStream getReadStream() throws IOException {
    return (new FileInputStream(file));
  }

  public DbxFileStatus getSyncStatus() {
    return (new DbxFileStatus());
  }

}
