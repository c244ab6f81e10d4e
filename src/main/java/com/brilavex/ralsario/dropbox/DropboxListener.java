/*
 * Callbacks for Dropbox connection results and finished loads or saves.
 */
package com.brilavex.ralsario.dropbox;

public interface DropboxListener {

  public void onConnect(Dropbox dropbox, int result);

  public void onLoad(Dropbox dropbox, String path, byte data[], int state);

}
