/*
 * Writes the HTML summary of a tapped record to a file on external storage when this export menu
 * item is clicked. After the base summary click handling, a background thread builds the summary,
 * creates the ralsaRio folder if needed and writes the text under the file name the summary
 * supplies. Failures are logged with the record key and are not shown to the user.
 */
package com.brilavex.ralsario.gui;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;

import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.html.HTMLSummary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Export menu item that writes the record's HTML summary to a file under ralsaRio on external
 * storage.
 */
public class SDCardSummaryMenuItem extends SummaryMenuItem {

  public final static String LOG_TAG = SDCardSummaryMenuItem.class.getSimpleName(); 

  public final File SDCARD_PATH = Environment.getExternalStorageDirectory();

  protected MenuItem menuItem;

  public SDCardSummaryMenuItem(BaseListView list_view) {
    super(list_view, "Export (SDCard)");
  }

  public void onClick(final TableRecord rec) {
    super.onClick(rec);

    if (rec != null) {
      // The summary is built and written on a new thread, so file work stays off the caller's
      // thread; a null record does nothing.
      new Thread(new Runnable() {
        public void run() {
          Activity activity = getActivity();
          HTMLSummary summary = new HTMLSummary(activity, rec);
          String fname = summary.getFilename();

          FileOutputStream out = null;
          try {
            File path = new File (SDCARD_PATH, "/ralsaRio/" + fname);
            // mkdirs creates any missing folders and returns false when they already exist, so
            // repeated exports reuse the folder; an existing file of the same name is overwritten.
            path.getParentFile().mkdirs();
            out = new FileOutputStream(path);
            out.write(summary.toString().getBytes());
            out.close();
          } catch (IOException e) {
            // Closes the stream if it was opened before the failure, ignoring a second error, so
            // the file handle is released.
            if (out != null) {
              try {
                out.close();
              } catch (IOException ee) { }
            }
            Log.w(LOG_TAG, "onClick: " + rec.getKeyValue(), e);
          }
        }
      }).start();
    }

  }

}
