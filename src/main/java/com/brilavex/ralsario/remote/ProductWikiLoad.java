/*
 * Wiki refresh for a product record that shows a ProductWikiDialog built from the same record. It
 * attaches a filter that only sorts by _modify, so unlike the Activity and Crypt refreshes no
 * record limit is added.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

import com.brilavex.ralsario.ProductWikiDialog;
import com.brilavex.ralsario.db.FieldSort;
import com.brilavex.ralsario.db.FilterCriteria;
import com.brilavex.ralsario.db.TableFilter;
import com.brilavex.ralsario.db.TableRecord;

public class ProductWikiLoad extends WikiRefresh
{

  public final static String LOG_TAG = "ProductWikiLoad";
  
  public ProductWikiLoad(Activity activity, TableRecord data)
  {
    super(activity, data);
    
    setDialog(new ProductWikiDialog(activity, data));
    
    TableFilter filter = new FilterCriteria();
    filter.addFilter(new FieldSort("_modify"));
    setFilter(filter);
  }

}
