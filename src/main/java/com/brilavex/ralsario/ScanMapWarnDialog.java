/*
 * Asks for confirmation before running an UpdateTask with the create method for a record. Any
 * click other than yes only closes the dialog. The yes button is disabled while the location
 * preference is off. Because the dialog can be shown again, onStart replaces the record with the
 * one that MainActivity currently holds for dialogs.
 */
package com.brilavex.ralsario;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.brilavex.activity.MainActivity;
import com.brilavex.preferences.Options;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.remote.UpdateTask;
import com.ralsario.R;

public class ScanMapWarnDialog extends Dialog implements View.OnClickListener {

  public static final String LOG_TAG = "ScanMapWarnDialog";

  protected Activity activity;

  protected TableRecord record;

  protected Button yes_btn;

  protected Button no_btn;

  public ScanMapWarnDialog(Activity parent, TableRecord rec) {
    super(parent);

    this.activity = parent;

    this.record = rec;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.map_warn);

    Button btn;

    btn = this.yes_btn = (Button) findViewById(R.id.map_warn_yes_button);
    btn.setOnClickListener(this);
    btn = this.no_btn = (Button) findViewById(R.id.map_warn_no_button);
    btn.setOnClickListener(this);

    // The preference is read only once, in the constructor, so turning it on later does not
    // re-enable the button on a dialog that is shown again.
    if (!Options.getBool(parent, "com.ralsario.location")) {
      yes_btn.setEnabled(false);
    }

  }

  @Override
  public void onClick(View v) {

    if (v == yes_btn) {
      UpdateTask task = 
          new UpdateTask(getActivity(), getRecord(), "create");
      task.execute();
    }
    dismiss();
  }

  /**
   * MainActivity makes this dialog once and shows it again for other rows, so each show takes
   * the record it is shown for.
   */
  @Override
  protected void onStart() {
    super.onStart();
    // This cast assumes the owning activity is a MainActivity.
    this.record = ((MainActivity) activity).getDialogRecord();
  }

  public TableRecord getRecord() {
    return (record);
  }

  public Activity getActivity() {
    return (activity);
  }

}
