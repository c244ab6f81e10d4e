/*
 * Common base for the app's background tasks, built on AsyncTask. Each instance gets a rolling id
 * and a start time, joins a static list of live tasks, and reports progress to the lookup listener
 * and the progress note. Progress counts opened and closed operations in TaskProgress, and every
 * beginProgress or endProgress call publishes the new fraction. onPreExecute registers the task
 * with the note; onPostExecute or onCancelled sets the final state and removes the task from both
 * the note and the list.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;
import android.os.AsyncTask;

import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.note.ProgressNote;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public abstract class TableTask
		extends AsyncTask<Void, Float, TableRecord>
		implements Task {

	private static final String LOG_TAG = TableTask.class.getSimpleName();

	static final int STATE_NONE = 0;

	static final int STATE_ERROR = 1;

	static final int STATE_ACTIVE = 2;

	static final int STATE_QUEUE = 3;

	/** A new id is generated for each task. */
	protected static int id_idx;

	protected int id;

	protected long stamp;

	protected Activity activity;

	protected DatabaseTable table;

	protected int state;

	protected TaskProgress progress;

	protected boolean required;

	/**
	 * Live tasks used by cancelAll; a task leaves the list when it finishes or is cancelled.
	 */
	protected static Vector tasks = new Vector();

	public TableTask(Activity activity, String tname) {

		this.progress = new TaskProgress();
		this.activity = activity;
		this.table = Database.getInstance(activity).getTable(tname);

		// Ids wrap every 10000, e.g. the 10000th task gets 0 and the 10001st gets 1, so ids are
		// unique only among recent tasks.
		this.id = ++id_idx % 10000;
		this.setStamp();
		tasks.add(this);

	}

	public void onPostExecute(TableRecord record) {
		super.onPostExecute(record);

		// A null result means Abandoned; any other result means Performed.
		if (record == null) {
			setState(STATE_ERROR);
		} else {
			setState(STATE_NONE);
		}

		endProgress();

		/** remove this task from progress dialog. */
		ProgressNote note = ProgressNote.getInstance(getActivity());
		note.removeTask(this);

		/** remove this task from master list. */
		tasks.remove(this);
	}

	public void onCancelled() {
		super.onCancelled();

		setState(STATE_ERROR);

		endProgress();

		/** remove this task from progress dialog. */
		ProgressNote note = ProgressNote.getInstance(getActivity());
		note.removeTask(this);

		/** remove this task from master list. */
		tasks.remove(this);
	}

	public void onProgressUpdate(Float... progress) {
		LookupListener lookup = Database.getLookupListener();

		super.onProgressUpdate(progress);

		if (lookup != null) {
			lookup.onLookupProgress(this);
		}

		/* show progress dialog */
		ProgressNote note = ProgressNote.getInstance(getActivity());
		note.show(this);

	}

	public void beginProgress() {
		beginProgress(1);
	}

	/**
	 * Each call widens the total by count, so the published fraction drops until matching
	 * endProgress calls catch up.
	 */
	public void beginProgress(int count) {
		for (int i = 0; i < count; i++) {
			progress.startOp();
		}
		publishProgress(progress.getPercent());
	}

	public void endProgress() {
		endProgress(1);
	}

	public void endProgress(int count) {
		for (int i = 0; i < count; i++) {
			progress.stopOp();
		}
		publishProgress(progress.getPercent());
	}

	public float getProgressPercent() {
		return (progress.getPercent());
	}

	public void onPreExecute() {
		super.onPreExecute();

		this.beginProgress();

		ProgressNote note = ProgressNote.getInstance(getActivity());
		note.addTask(this);
	}

	public int getState() {
		return (state);
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getStateLabel() {
		String label = null;

		switch (getState()) {
			case STATE_ACTIVE:
				label = "Retrieving";
				break;
			case STATE_ERROR:
				label = "Abandoned";
				break;
			case STATE_NONE:
				label = "Performed";
				break;
			case STATE_QUEUE:
				label = "Scheduled";
				break;
			default:
				label = "Generic";
				break;
		}

		return (label);
	}

	public long getStamp() {
		return (stamp);
	}

	public void setStamp() {
		// Stored in whole seconds; toString multiplies it back to milliseconds for formatting.
		this.stamp = System.currentTimeMillis() / 1000L;
	}

	/**
	 * Only Performed and Abandoned count as finished; queued and active tasks do not.
	 */
	public boolean isFinished() {
		return (getState() == STATE_NONE || getState() == STATE_ERROR);
	}

	/**
	 * e.g. an active search on Scans prints "Retrieving Search Scans task #7 on 14:03:12.", and a
	 * finished one prints "Performed Search Scans at 14:03:12."
	 */
	public String toString() {
		String text = getStateLabel() + " " + getType() + " " + getTable().getName();

		if (!isFinished()) {
			text += " task #" + getId();
			text += " on ";
		} else {
			text += " at ";
		}

		/* append time stamp */
		text += new SimpleDateFormat("HH:mm:ss", Locale.US)
				.format(new Date(getStamp() * 1000L));

		text += ".";
		return (text);
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isRequired() {
		return (required);
	}

	public DatabaseTable getTable() {
		return (table);
	}

	public int getId() {
		return (id);
	}

	public abstract String getType();

	public Activity getActivity() {
		return (activity);
	}

	/**
	 * Cancels with interruption and drops each listed task, iterating over a copy so the removals
	 * don't disturb the loop.
	 */
	public static void cancelAll() {

		Task t_list[] = (Task[]) tasks.toArray(new Task[tasks.size()]);
		for (int i = 0; i < t_list.length; i++) {
			t_list[i].cancel(true);
			tasks.remove(t_list[i]);
		}

	}

}
