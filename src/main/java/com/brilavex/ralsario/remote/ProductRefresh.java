/*
 * Refresh task for the Product table that carries a given record, with no dialog or filter set
 * here.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

import com.brilavex.ralsario.db.TableRecord;

public class ProductRefresh extends RefreshTask
{

  public final static String LOG_TAG = "ProductRefresh";

  public ProductRefresh(Activity activity, TableRecord data)
  {
    super(activity, "Product", data);
  }

}
