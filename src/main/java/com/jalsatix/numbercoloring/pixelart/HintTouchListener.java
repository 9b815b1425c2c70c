package com.jalsatix.numbercoloring.pixelart;

import android.view.MotionEvent;
import android.view.View;

class HintTouchListener implements View.OnTouchListener {
	final MainActivity activity;

	HintTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Shows the completed list once, when the finger lifts.
		if (event.getAction() == MotionEvent.ACTION_UP)
			activity.showCompletedMode();
		// Returning true claims the gesture from its DOWN, so the later UP reaches this listener.
		return true;
	}
}
