/*
 * Callback interface that receives a looked-up record and progress updates from a TableTask.
 */
package com.brilavex.ralsario.remote;

import com.brilavex.ralsario.db.TableRecord;

public interface LookupListener
{

  public void onLookup(TableRecord data);
  public void onLookupProgress(TableTask task);

}
