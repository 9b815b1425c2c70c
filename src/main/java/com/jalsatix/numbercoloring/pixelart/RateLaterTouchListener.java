package com.jalsatix.numbercoloring.pixelart;

import android.view.MotionEvent;
import android.view.View;

class RateLaterTouchListener implements View.OnTouchListener {
	final MainActivity activity;

	RateLaterTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Closes the dialog and leaves the rate type at 0, so it can be offered again.
		activity.logRateDialogClick(1);
		activity.rateDialog.dismiss();
		// No action is checked, so the first event of a touch, ACTION_DOWN, already acts. True
		// claims the rest of the touch.
		return true;
	}
}
