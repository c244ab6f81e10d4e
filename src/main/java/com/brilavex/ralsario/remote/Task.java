/*
 * Contract shared by background tasks, so listing and progress code can show a task's state, time
 * stamp, progress and type, and cancel it, without knowing its class.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

import com.brilavex.ralsario.db.TableRecord;

public interface Task {

	/**
	 * State codes matching the labels Performed, Abandoned, Retrieving and Scheduled used in
	 * TableTask.
	 */
	static final int STATE_NONE = 0;

	static final int STATE_ERROR = 1;

	static final int STATE_ACTIVE = 2;

	static final int STATE_QUEUE = 3;

	public void onPostExecute(TableRecord record);

	public void onProgressUpdate(Float... progress);

	public void onPreExecute();

	public int getState();

	public void setState(int state);

	public String getStateLabel(); 

	public long getStamp();

	public void setStamp();

	public boolean isFinished();

	public String toString();

	public void setRequired(boolean required);

	public boolean isRequired();

	public float getProgressPercent();

	public int getId();

	public String getType();

	public Activity getActivity();

	public boolean cancel(boolean mayInterruptIfRunning);

}
