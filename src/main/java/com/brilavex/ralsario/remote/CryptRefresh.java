/*
 * Refresh task for the Crypt table that shows a CryptDialog and attaches a filter made of a
 * 20-record limit and a sort on _modify.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

import com.brilavex.ralsario.CryptDialog;
import com.brilavex.ralsario.db.FieldSort;
import com.brilavex.ralsario.db.FilterCriteria;
import com.brilavex.ralsario.db.LimitFilter;
import com.brilavex.ralsario.db.TableFilter;

public class CryptRefresh extends RefreshTask
{

  public final static String LOG_TAG = "CryptRefresh";
  
  public CryptRefresh(Activity activity)
  {
    super(activity, "Crypt");
    
    setDialog(new CryptDialog(activity)); 
    TableFilter filter = new FilterCriteria();
    // ActivityRefresh uses the same filter shape with a limit of 100.
    filter.addFilter(new LimitFilter(20));
    filter.addFilter(new FieldSort("_modify"));
    setFilter(filter);
  }

}
