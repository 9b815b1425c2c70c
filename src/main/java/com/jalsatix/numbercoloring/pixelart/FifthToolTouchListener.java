/*
 * Touch listener that passes star value 5 to the activity's updateStars on every touch event, of
 * any action, and always consumes the event.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.view.MotionEvent;
import android.view.View;

class FifthToolTouchListener implements View.OnTouchListener {
	final MainActivity activity;

	FifthToolTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.updateStars(5);
		return true;
	}

}
