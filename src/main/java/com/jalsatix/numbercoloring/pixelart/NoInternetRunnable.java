package com.jalsatix.numbercoloring.pixelart;

/**
 * While the device is still offline this does nothing, and nothing here posts it again.
 */
class NoInternetRunnable implements Runnable {
	final MainActivity activity;

	NoInternetRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Posted after the no-internet toast: if the network is back, the puzzles are synced.
		if (activity.saveManager.isNetworkAvailable())
			activity.saveManager.startSync();
	}
}
