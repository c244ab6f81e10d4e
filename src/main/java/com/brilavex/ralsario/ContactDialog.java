/*
 * A user dialog that, when filling its tab leaves the view with no children, closes itself and
 * opens the system contact picker instead.
 */
package com.brilavex.ralsario;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.brilavex.ralsario.db.TableRecord;

public class ContactDialog extends UserDialog {

	public static final String LOG_TAG = "ContactDialog";

  public ContactDialog(Activity activity) { 
		super(activity);
	}

	public void fillTab(TableRecord parent) {
		super.fillTab(parent);

		if (getView().getChildCount() == 0) {
			// The thread only yields and then hops back to the UI thread, so dismiss and the
			// picker launch run after fillTab returns; the pick result reaches the activity's
			// onActivityResult under request code 1001.
			new Thread(new Runnable() {
			  public void run() {
					Thread.yield();

					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							dismiss();

							Intent intent = new Intent(Intent.ACTION_PICK, 
									ContactsContract.Contacts.CONTENT_URI);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							getActivity().startActivityForResult(intent, 1001);
						}
					});
				}
			}).start();
		}
	}
}
