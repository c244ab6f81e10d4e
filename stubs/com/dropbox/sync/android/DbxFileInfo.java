/*
 * Stand-in for the Dropbox Sync SDK's com.dropbox.sync.android.DbxFileInfo (that SDK can't be
 * had): an existing file's info; the app reads no field of it.
 */
package com.dropbox.sync.android;

public class DbxFileInfo {
}
