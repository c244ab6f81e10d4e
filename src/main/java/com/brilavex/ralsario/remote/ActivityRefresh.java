/*
 * Refresh task for the Activity table that shows an ActivityDialog and attaches a filter made of a
 * 100-record limit and a sort on _modify.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

import com.brilavex.ralsario.ActivityDialog;
import com.brilavex.ralsario.db.FieldSort;
import com.brilavex.ralsario.db.FilterCriteria;
import com.brilavex.ralsario.db.LimitFilter;
import com.brilavex.ralsario.db.TableFilter;

public class ActivityRefresh extends RefreshTask
{

  public final static String LOG_TAG = "ActivityRefresh";
  
  public ActivityRefresh(Activity activity)
  {
    super(activity, "Activity");
    
    setDialog(new ActivityDialog(activity)); 
    // CryptRefresh builds the same filter with a limit of 20.
    TableFilter filter = new FilterCriteria();
    filter.addFilter(new LimitFilter(100));
    filter.addFilter(new FieldSort("_modify"));
    setFilter(filter);
  }

}
