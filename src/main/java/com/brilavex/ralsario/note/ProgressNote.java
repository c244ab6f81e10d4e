/*
 * Shows an ongoing notification whose progress bar averages all held tasks, kept as a singleton
 * tied to the activity it was built for. getInstance replaces the note when it is asked for a
 * different activity, and hide clears the singleton so the next request starts a new note.
 */
package com.brilavex.ralsario.note;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.RemoteViews;

import com.brilavex.ralsario.remote.Task;
import com.ralsario.R;

/**
 * A service which provides information about the current status of running tasks.
 */
public class ProgressNote extends ActivityNote {

	private static final String LOG_TAG = ProgressNote.class.getSimpleName();

	protected Intent clickIntent;

	protected static ProgressNote _instance;

	/**
	 * Separate from the inherited instance field that getActivity returns; it only records which
	 * activity the current singleton was made for, and it is compared by reference.
	 */
	protected static Activity activity;

	/**
	 * Overrides the base value of zero, so the notification number shows how many tasks are held.
	 */
	public int getTaskCount() {
		Task task_list[] = getTaskList();
		return (task_list.length);
	}

	public RemoteViews getContentView(Task task) {
		RemoteViews view = null;

		Activity activity = getActivity();
		String text = task.toString();
		if (text == null || activity == null)
			return (null);

		view = new RemoteViews(activity.getPackageName(), 
				R.layout.notification);
		view.setImageViewResource(R.id.status_icon, R.drawable.upcsca_16);
		view.setTextViewText(R.id.status_text, text);
		// The bar runs from 0 to 100 to match the scale of getPercent.
		view.setProgressBar(R.id.status_progress, 100, getPercent(), false);

		return (view);
	}

	public PendingIntent getIntent() {
		Intent clickIntent = new Intent("com.brilavex.notification");
		clickIntent.setAction("com.brilavex.notification");
		return (PendingIntent.getBroadcast(
					getActivity().getApplicationContext(), 0, 
					clickIntent, PendingIntent.FLAG_CANCEL_CURRENT)); 
	}

	public static ProgressNote getInstance(Activity activity) {
		// A different activity gets a new note with a new id and an empty task list; the old note's
		// notification is taken down first.
		if (_instance == null ||
				ProgressNote.activity != activity) {
			if (_instance != null)
				_instance.hide();
			_instance = new ProgressNote(activity);
			ProgressNote.activity = activity;
		} 

		return (_instance);
	}

	public void hide() {
		super.hide();
		
		_instance = null;
	}

	public ProgressNote(Activity activity) {
		super(activity);		
	}

}
