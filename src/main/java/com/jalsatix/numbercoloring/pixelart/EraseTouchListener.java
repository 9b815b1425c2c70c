package com.jalsatix.numbercoloring.pixelart;

import android.view.MotionEvent;
import android.view.View;

class EraseTouchListener implements View.OnTouchListener {
	final MainActivity activity;

	EraseTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns from the completed list to the main list, when the finger lifts.
		if (event.getAction() == MotionEvent.ACTION_UP)
			activity.showMainMode();
		// Returning true for every action claims the gesture from its DOWN onward, so the UP
		// reaches this listener.
		return true;
	}
}
