/*
 * Runs a subclass's steps on a background thread started when the dialog starts. The thread calls
 * performTask once per step up to getTaskCount and shows the matching entry of the task labels. A
 * false result, or an interrupt from the back key, stops it with an error label, while finishing
 * every step shows Finished and dismisses.
 */
package com.brilavex.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.brilavex.ralsario.db.TableRecord;

public abstract class TaskProgressDialog extends ProgressDialog implements
    DialogInterface.OnClickListener, Runnable {

  public static final String LOG_TAG = "TaskProgressDialog";

  public static final int MAX_PROGRESS = 10000;
  
  protected Thread _thread;

  /**
   * Shared between the worker thread, which advances it, and the UI runnable in setLabel, which
   * shows it as progress; hence volatile.
   */
  protected volatile int taskIndex;

  protected volatile String label = "";

  protected Activity activity;

  protected volatile TableRecord record;

  protected String[] labels;

  public TaskProgressDialog(Activity activity) {
    this(activity, null);
  }

  public TaskProgressDialog(Activity activity, TableRecord record) {
    super(activity);

    this.activity = activity;
    this.record = record;

    setButton("Cancel", this);
  }

  @Override
  public void onStart() {
    super.onStart();

    // A new thread is made on a start when none is running, so showing the dialog again begins
    // another run from step zero only once the last run has ended.
    if (_thread == null || !_thread.isAlive()) {
      _thread = new Thread(this);
      _thread.start();
    }
  }

  public int getTaskCount() {
    return (0);
  }

  public void run() {
    setMax(getTaskCount());
    // With the default count of zero the loop is skipped and the dialog dismisses at once.
    int max = getTaskCount();

    for (taskIndex = 0; ((taskIndex < max) &&
    		(!_thread.isInterrupted())); taskIndex++) {
      if (labels != null && taskIndex < labels.length) {
        setLabel(labels[taskIndex]);
      }
      if (performTask() == false) {
        Log.w("TaskProgressDialog", "progress ended prematurely at step " + 
            (taskIndex + 1) + " of " + max);
        break;
      }
      System.gc();
    }
    // taskIndex falls short of max after a break or an interrupt. With max 3 and performTask
    // failing when taskIndex is 1, the log reports step 2 of 3, taskIndex stays 1 and the error
    // label is set.
    if (taskIndex != max) {
      setErrorLabel();
    } else {
      setLabel("Finished");
      dismiss();
    }

  }

  public abstract boolean performTask();

  public void setRecord(TableRecord record) {
    this.record = record;
  }

  public TableRecord getRecord() {
    return (record);
  }

  public Activity getActivity() {
    return (activity);
  }

  public void onClick(DialogInterface dialog, int which) {
    dismiss();
  }

  public void setTaskLabels(String[] labels) {
    this.labels = labels;
  }

  @Override
  public void onBackPressed() {
    if (_thread != null) {
      _thread.interrupt();
    }

    super.onBackPressed();
  }

  public void setLabel(String str) {
    if (str == null) {
      str = "";
    }

    // Repeated labels are ignored, and with a zero task count nothing is posted. Otherwise
    // progress and message are updated on the UI thread from the current taskIndex.
    if (label.equals(str) == false) {
      if (getTaskCount() != 0) {
        label = str;

        activity.runOnUiThread(new Runnable() {

          public void run() {
            int per = (int) (100.0 / getTaskCount() * taskIndex);
            setProgress(taskIndex);
            setMessage(label);
          }
        });

        Thread.yield();
      }
    }
  }

  public void setErrorLabel() {
    setLabel("Internal error");
  }
}
