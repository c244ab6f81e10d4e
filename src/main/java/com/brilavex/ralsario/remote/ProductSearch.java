/*
 * Search task bound to the Product table that searches with the given keyword.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

public class ProductSearch extends SearchTask
{

  public final static String LOG_TAG = "ProductSearch";
  
  public ProductSearch(Activity activity, String keyword)
  {
    super(activity, "Product", keyword);
  }

}
