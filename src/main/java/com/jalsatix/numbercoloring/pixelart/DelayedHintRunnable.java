package com.jalsatix.numbercoloring.pixelart;

/**
 * Host.openPuzzle waits for the flag this sets before it touches the board.
 */
class DelayedHintRunnable implements Runnable {
	final MainActivity activity;

	DelayedHintRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Turns the painting view's back button on, as CompletedFlagRunnable does.
		activity.drawingView.backEnabled = true;
	}
}
