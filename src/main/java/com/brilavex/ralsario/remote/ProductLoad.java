/*
 * Refresh task for the Product table that carries a given record and shows an EditProductDialog.
 * The static load method starts it on the main activity instance and does nothing if none exists.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

import com.brilavex.activity.MainActivity;
import com.brilavex.ralsario.EditProductDialog;
import com.brilavex.ralsario.db.TableRecord;

public class ProductLoad extends RefreshTask
{

  public final static String LOG_TAG = "ProductLoad";
  
  public ProductLoad(Activity activity, TableRecord data)
  {
    super(activity, "Product", data);
    
    setDialog(new EditProductDialog(activity));
  }

  public static void load(TableRecord data)
  {
    MainActivity activity = MainActivity.getInstance();
    if (activity != null) {
      new ProductLoad(activity, data).execute();
    }
  }

}
