/*
 * Touch listener that passes star value 2 to the activity's updateStars on every touch event, of
 * any action, and always consumes the event.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.view.MotionEvent;
import android.view.View;

class SecondToolTouchListener implements View.OnTouchListener {
	final MainActivity activity;

	SecondToolTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.updateStars(2);
		return true;
	}
}
