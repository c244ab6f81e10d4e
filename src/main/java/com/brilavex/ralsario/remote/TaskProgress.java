/*
 * Tracks progress as closed over opened operations, both starting at 1, with a floor of 1%; e.g.
 * after three starts and one stop it is 2/4 = 0.5.
 */
package com.brilavex.ralsario.remote;

public class TaskProgress {

	private static final String LOG_TAG = TaskProgress.class.getSimpleName();

	protected float max;

	protected float current;

	public TaskProgress() {
		this.max = 1;
		this.current = 1;
	}

	public float getPercent() {

		return (Math.max(0.01F, (1 / max) * current));
	}

	public void startOp() {
		max++;
	}

	public void stopOp() {
		current++;
	}

}
