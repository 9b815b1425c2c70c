package com.jalsatix.numbercoloring.pixelart;

class DelayedHintRunnable implements Runnable {
	final MainActivity activity;

	DelayedHintRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Shows the painting view's hint, as CompletedFlagRunnable does.
		activity.drawingView.hintVisible = true;
	}
}
