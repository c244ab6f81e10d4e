/*
 * Shows a single auto-cancelling notification that names the most recent task in its list, kept as
 * a lazily created singleton until it is hidden. It trims the task list before each add and clears
 * the singleton on hide, so the next getInstance builds a new note with a fresh id.
 */
package com.brilavex.ralsario.note;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.RemoteViews;

import com.brilavex.ralsario.remote.Task;
import com.ralsario.R;

/**
 * A service which provides information upon completion of a set of tasks.
 */
public class FinalNote extends ActivityNote {

	private static final String LOG_TAG = FinalNote.class.getSimpleName();

	protected PendingIntent pIntent;

	protected Intent clickIntent;

	protected static FinalNote _instance;

	@Override
	public RemoteViews getContentView(Task task) {
		RemoteViews view = null;

		String text = task.toString();
		// A null task string makes show skip posting.
		if (text == null)
			return (null);

		view = new RemoteViews(getActivity().getPackageName(), 
				R.layout.final_note);
		view.setImageViewResource(R.id.status_icon, R.drawable.upcsca_16);
		view.setTextViewText(R.id.status_text, text);

		return (view);
	}

	@Override
	public PendingIntent getIntent() {
		Intent clickIntent = new Intent("com.brilavex.notification");
		// FLAG_CANCEL_CURRENT drops any earlier pending intent for this request code and action
		// before a new broadcast intent is returned.
		clickIntent.setAction("com.brilavex.notification");
		return (PendingIntent.getBroadcast(getActivity().getApplicationContext(),
				0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT)); 
	}

	public String getTickerText() {

		Task task_list[] = getTaskList();
		if (task_list.length == 0)
			return ("");

		return (task_list[task_list.length - 1].toString());
	}

	public void addTask(Task task) {

		// With four tasks held, the last one is dropped before the new task is added, so this step
		// keeps the list at four at most.
		if (tasks.size() > 3) {
			/* remove last task */
			Task rm_task = (Task) tasks.lastElement();
			tasks.remove(rm_task);
		}

		super.addTask(task);

	}

	public void hide() {
		super.hide();
		_instance = null;
	}

	/**
	 * The activity is used only when no instance exists; otherwise the argument is ignored.
	 */
	public static FinalNote getInstance(Activity activity) {
		if (_instance == null) { 
			_instance = new FinalNote(activity);
		} 

		return (_instance);
	}

	public FinalNote(Activity activity) {

		super(activity);

		setAutoCancel(true);

	}

}
