/*
 * Shares a record's HTML summary as text/html through the system chooser. Barcode and wiki records
 * are handled the same way except for the chooser title. A null record, or one from any other
 * table, does nothing.
 */
package com.brilavex.ralsario.gui;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.brilavex.ralsario.db.BarcodeDbTable;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.db.WikiDbTable;
import com.brilavex.ralsario.html.HTMLSummary;

public class ShareSummaryMenuItem extends SummaryMenuItem {

  protected MenuItem menuItem;

  public ShareSummaryMenuItem(BaseListView list_view) {
    super(list_view, "Share..");
  }
  
  @Override
  public void onClick(final TableRecord rec) {
    super.onClick(rec);

    if (rec != null) {

      // Each branch builds the summary on its own new thread before it opens the chooser, so
      // summary work stays off the caller's thread.
      if (rec.getTable() instanceof BarcodeDbTable) {
          new Thread(new Runnable() { 
            public void run() {
              Activity activity = getActivity();
              HTMLSummary summary = new HTMLSummary(activity, rec);
              Intent intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/html");
              intent.putExtra(Intent.EXTRA_TEXT, summary.toString());
              activity.startActivity(Intent.createChooser(intent, "Share bar code via")); 
            }
          }).start();
      } else if (rec.getTable() instanceof WikiDbTable) {
        new Thread(new Runnable() { 
          public void run() {
            Activity activity = getActivity();
            HTMLSummary summary = new HTMLSummary(activity, rec);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_TEXT, summary.toString());
            activity.startActivity(Intent.createChooser(intent, "Share wiki via")); 
          }
        }).start();
      } 

    }

  }

}
