/*
 * Runnable that sets the activity's inputEnabled flag to true when run, so ItemClickListener stops
 * ignoring taps.
 */
package com.jalsatix.numbercoloring.pixelart;

class EnableInputRunnable implements Runnable {
	final MainActivity activity;

	EnableInputRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.inputEnabled = true;
	}
}
