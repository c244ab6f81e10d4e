/*
 * Lookup task bound to the Product table that fetches a single product by keyword.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

public class ProductLookup extends LookupTask
{

  public final static String LOG_TAG = "ProductLookup";
  
  
  public ProductLookup(Activity activity, String keyword)
  {
    super(activity, "Product", keyword);
  }

}
