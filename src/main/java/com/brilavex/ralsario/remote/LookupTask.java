/*
 * Fetches one record by keyword. doAction first tries the local table's record stored under that
 * key. Only if none exists does doLookup run: doSearch puts the keyword in the request's _id
 * field, runs the network action, and the result whose _pageid equals the keyword is picked out.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

import com.brilavex.ralsario.db.TableRecord;

public class LookupTask extends RemoteTask
{

  private final static String LOG_TAG = LookupTask.class.getSimpleName();
  
  protected String keyword;
  
  
  public LookupTask(Activity activity, String tableName, String keyword)
  {
    super(activity, tableName);
    
    this.keyword = keyword;
  }
  
  public TableRecord[] doSearch()
  {
    // Set before netAction so the keyword is part of the request data.
    getData().setValue("_id", getKeyword());
    return (netAction());
  }

  @Override
  public TableRecord doLookup()
  {
  	TableRecord recs[] = doSearch();

    return (table.findRecord(recs,
        getKeyword(), "_pageid")); 
  }
  
  /** Uses the locally stored record when present, otherwise looks it up remotely. */
  @Override
  public TableRecord doAction()
  {
  	TableRecord data = getTable().getRecord(getKeyword());
  	if (data == null)
  		data = doLookup();

    return (data);
  }


  public String getKeyword()
  {
    return (keyword); 
  }


  @Override
  public String getType()
  {
    // Reports its type as "Update", the same word the task's update path uses, not a lookup type
    // of its own.
    return ("Update");
  }

}
