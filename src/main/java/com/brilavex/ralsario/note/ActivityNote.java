/*
 * Keeps a list of tasks and mirrors it into one Android status-bar notification per instance,
 * while subclasses supply the click intent and the custom view. addTask and removeTask change the
 * shared Vector and then call show or hide, so the notification is redrawn after each change. show
 * posts under the instance id, which replaces the earlier notification with that id. The enabled
 * flag is read once from the stored options when the note is built.
 */
package com.brilavex.ralsario.note;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import com.brilavex.preferences.Options;
import com.brilavex.ralsario.remote.Task;
import com.ralsario.R;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * A service which provides information about the current status of running tasks.
 */
public abstract class ActivityNote {

	private static final String LOG_TAG = ActivityNote.class.getSimpleName();

	/**
	 * Counter shared by all notes; the constructor pre-increments it, so the first note gets id 1
	 * and each later note gets a distinct id.
	 */
	protected static int id_idx;

	protected boolean autoCancel;

	/**
	 * Set once in the constructor; while it is false show posts nothing, but hide and the task
	 * bookkeeping still run.
	 */
	protected boolean enabled;

	protected volatile Vector tasks = 
			new Vector();

	protected Activity activity;

	protected int id;

	protected Notification note;

	/**
	 * Generate a text representation for the task list.
	 * @return String
	 */
	public String getText() {
		// Each task string is followed by a newline, so tasks "a" and "b" give "a\nb\n", and an
		// empty list gives "".
		String text = "";

		Task task_list[] = getTaskList();
		if (task_list != null) {
			for (int i = 0; i < task_list.length; i++) {
				text += task_list[i].toString() + "\n";
			}
		} 

		return (text);
	}

	/**
	 * Deletes the notification.
	 */
	public void hide() {
		NotificationManager notificationManager = 
			(NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels by the instance id set in the constructor, so only this note's notification is
		// removed.
		notificationManager.cancel(getId());

	}

	/**
	 * Used as the notification number in show; ProgressNote overrides it to return the list size.
	 */
	public int getTaskCount() {
		return (0);
	}

	public String getTickerText() {
		return (null);
	}

	/**
	 * Displays the notification for a task that is in the task list.
	 */
	public void show(Task task) {

		// Tasks that are not in the list are ignored, so a task must be added before it can be
		// shown.
		if (!enabled || !tasks.contains(task))
			return;

		PendingIntent intent = getIntent();
		if (intent == null)
			return;

		Notification note = new Notification();
		note.number = getTaskCount();
		note.icon = com.ralsario.R.drawable.upcsca_16;
		if (isAutoCancel()) {
			note.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		note.flags |= Notification.FLAG_ONGOING_EVENT;
		note.tickerText = getTickerText();
		note.contentIntent = intent;
		note.contentView = getContentView(task);
		// A subclass that returns null for the view stops the notification from being posted.
		if (note.contentView == null)
			return;

		NotificationManager notificationManager = 
			(NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(getId(), note);

	}

	public void setAutoCancel(boolean f) {
		autoCancel = f;
	}

	public boolean isAutoCancel() {
		return (autoCancel);
	}

	public void addTask(Task task) {
		
		// Adding a task that is already held keeps a single copy but still redraws the
		// notification.
		if (!tasks.contains(task)) {
			tasks.add(task);
		}

		show(task);

	}

	public void removeTask(Task task) {

		tasks.remove(task);

		// An empty list takes the notification down; otherwise the notification is redrawn for the
		// last remaining task.
		if (tasks.size() == 0) {
			hide();
		} else {
			try {
				Task ltask = (Task) tasks.lastElement();
				show(ltask);
			} catch (NoSuchElementException e) {
			}
		}

	}

	public Task[] getTaskList() {
		return ((Task [])tasks.toArray(new Task[tasks.size()]));
	}

	public Activity getActivity() {
		return (activity);
	}
	
	public int getId() {
		return (id);
	}

	/**
	 * Averages getProgressPercent over all tasks and scales the mean by 100 before truncating. For
	 * example, 0.25 and 0.75 average to 0.5 and return 50. An empty list counts as complete and
	 * returns 100.
	 */
	public int getPercent() {
		Task[] task_list = getTaskList();
		
		if (task_list.length == 0) return (100);

		float per = 0f;
		for (int i = 0; i < task_list.length; i++) {
			per += task_list[i].getProgressPercent();
		}
		per /= task_list.length;

		return (int)(per * 100.0f);
	}

	/**
	 * Generate intent for handling a click event on the notification regardless of view
	 * displayed.
	 */
	public abstract PendingIntent getIntent();

	/**
	 * Returns the custom-view of the notification.
	 * @return RemoteViews
	 */
	public abstract RemoteViews getContentView(Task task);

	public ActivityNote(Activity activity) {

		super();

		this.activity = activity;
		this.id = ++id_idx;

		// Reads the same key as NetworkOptions.OPT_NOTIFICATION; a later change to that option
		// does not reach notes that are already built.
		enabled = Options.getBool(getActivity(), "com.ralsario.notification");

	}

}
