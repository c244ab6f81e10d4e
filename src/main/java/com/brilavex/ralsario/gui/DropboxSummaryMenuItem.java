/*
 * Menu item that exports an HTML summary of the selected record to the user's Dropbox on a
 * background thread, or shows a toast on the UI thread when no Dropbox session exists.
 */
package com.brilavex.ralsario.gui;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.Toast;

import com.brilavex.activity.MainActivity;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.dropbox.Dropbox;
import com.brilavex.ralsario.html.HTMLSummary;

public class DropboxSummaryMenuItem extends SummaryMenuItem {

	public final static String LOG_TAG = DropboxSummaryMenuItem.class.getSimpleName();

	protected MenuItem menuItem;

	public DropboxSummaryMenuItem(BaseListView list_view) {
		super(list_view, "Export (Dropbox)");
	}

	@Override
	public void onClick(final TableRecord rec) {
    Activity activity = getActivity();
    
		super.onClick(rec);
    
    new Thread(new Runnable() {
      public void run() {

        final Activity activity = getActivity();
		    Dropbox dropbox = MainActivity.getDropbox();
		    if (dropbox == null) {
          /* toasts must be shown from the ui thread */
          activity.runOnUiThread(new Runnable() {
            public void run() {
              Toast.makeText(activity, "Not logged in to Dropbox account.", Toast.LENGTH_SHORT).show();
            }
          });
          return;
        }
        HTMLSummary summary = new HTMLSummary(activity, rec);
        // The summary is saved under its own filename. saveFile returns false without saving when
        // the file system is not set up, and that result is not checked here.
        dropbox.saveFile(summary.getFilename(), summary.toString());

      }
    }).start();
  }
	
}
