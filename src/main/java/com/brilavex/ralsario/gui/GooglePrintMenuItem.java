/*
 * Menu item that prints a record's HTML summary. Off the UI thread it writes the summary to a file
 * named after the record key on external storage. It then starts PrintDialogActivity with that
 * file as text/html and the summary title.
 */
package com.brilavex.ralsario.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;

import com.brilavex.ralsario.PrintDialogActivity;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.html.HTMLSummary;
import com.ralsario.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GooglePrintMenuItem extends SummaryMenuItem {

	public final static String LOG_TAG = GooglePrintMenuItem.class.getSimpleName();

	protected MenuItem menuItem;

	public GooglePrintMenuItem(BaseListView list_view) {
		super(list_view, "Print (Google)");
	}

	@Override
	public void onClick(final TableRecord rec) {
    super.onClick(rec);
    
		if (rec == null)
			return;

    new Thread(new Runnable() {
      public void run() {

    Activity activity = getActivity();

		HTMLSummary summary = new HTMLSummary(activity, rec);

    // A key of 012345678905 gives /sdcard/ralsaRio/012345678905.htm. The same key overwrites
    // the earlier file.
    String fname = rec.getKeyValue() + ".htm";
		FileOutputStream out = null;
    File outFile = new File("/sdcard/ralsaRio/" + fname);
    try {
      // Creates the ralsaRio directory when missing.
      outFile.getParentFile().mkdirs();
      
      out = new FileOutputStream(outFile);
			out.write(summary.toString().getBytes());
			out.close();
		} catch (IOException e) {
      // Closes the stream if it was opened before the failure; the error is then logged.
      if (out != null) {
        try { out.close(); } catch (IOException ioe) { }
      }
			Log.w(LOG_TAG, "onClick: " + rec.getKeyValue(), e);
		}

    // Printing starts only if the file exists, so failing to create the directory or open the file
    // ends the click here.
    if (!outFile.exists())
      return;

		// The print activity receives a file URI, not the HTML text itself.
		Intent i = new Intent(activity, PrintDialogActivity.class);
		i.setDataAndType(Uri.fromFile(outFile), "text/html");
		i.putExtra("title", summary.getTitle());
		activity.startActivity(i);


    }
    }).start();
  }


	@Override
  public Drawable getIcon() {
    return (getIcon(R.drawable.opt_print));
  }

  
}
