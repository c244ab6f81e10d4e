/*
 * Wraps a RemoteTask to run it again after a delay. It waits the configured retry time, then runs
 * the wrapped task's background work on its own thread and forwards progress and the result to
 * that task. If the main activity exists but is not active, it schedules a new retry from the UI
 * thread and cancels itself.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;
import android.util.Log;

import com.brilavex.activity.MainActivity;
import com.brilavex.preferences.Options;
import com.brilavex.ralsario.db.TableRecord;

public class RetryTask
		extends TableTask {

	private static final String LOG_TAG = RetryTask.class.getSimpleName();

	protected RemoteTask task;

	public RetryTask(Activity activity, RemoteTask task) {
		super(activity, task.getTable().getName());

		this.task = task;

		// Starts queued, which is shown as Scheduled.
		setState(STATE_QUEUE);
	}

	public void onPostExecute(TableRecord record) {

		getTask().onPostExecute(record);

		super.onPostExecute(record);
	}

	public void onProgressUpdate(Float... progress) {

		super.onProgressUpdate(progress);

		getTask().onProgressUpdate(progress);
	}

	protected TableRecord doInBackground(Void... args) {

		TableRecord record = null;
		long delay;

		// The retry time is read in seconds and clamped to 5..600, e.g. an unset 0 becomes 5 s and
		// 900 becomes 600 s, then converted to milliseconds.
		delay = Math.max(5, Math.min(600,
				Options.getInt(getActivity(), "com.ralsario.net_retry_time")));
		delay *= 1000;
		try {
			Thread.sleep(delay);
		} catch (InterruptedException int_err) {
			Log.w(LOG_TAG, "doInBackground: sleeping " + (delay/1000) + "seconds", int_err);
			return (record);
		}

		if (isCancelled()) {
			return (record);
		}

		final MainActivity act = MainActivity.getInstance();
		// With no main activity at all nothing runs, and the null record marks both tasks as
		// failed.
		if (act != null && act.isActive()) {
			getTask().setRequired(false);
			record = task.doInBackground(args);
		} else if (act != null) {
			/* re-schedule re-try from the UI thread; the task now belongs to it, so this one is
			   cancelled rather than ending the task as failed. */
			act.runOnUiThread(new Runnable() {
				public void run() {
					RetryTask retry = new RetryTask(act, getTask());
					retry.execute();
				}
			});
			cancel(false);
		}

		return (record);
	}

	public RemoteTask getTask() {
		return (task);
	}

	public String getType() {
		return ("Pending");
	}

}
