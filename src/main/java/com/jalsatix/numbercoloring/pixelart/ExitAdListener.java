package com.jalsatix.numbercoloring.pixelart;

import com.google.android.gms.ads.AdListener;

class ExitAdListener extends AdListener {
	final MainActivity activity;

	ExitAdListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdClosed() {
		// Loads the next interstitial, then goes on to the screen the ad stood before.
		activity.loadExitAd();
		// Any other nextScreen value leaves the screen as it is once the ad closes.
		if (activity.nextScreen == 2)
			activity.showSavedMode();
	}
}
