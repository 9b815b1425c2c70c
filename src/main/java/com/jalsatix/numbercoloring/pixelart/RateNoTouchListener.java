package com.jalsatix.numbercoloring.pixelart;

import android.view.MotionEvent;
import android.view.View;

class RateNoTouchListener implements View.OnTouchListener {
	final MainActivity activity;

	RateNoTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A non-zero rate type keeps the dialog from being offered again.
		activity.setRateType(1);
		// The log marks no with 2 and later with 1. The dialog closes only after the type and the
		// log entry are written.
		activity.logRateDialogClick(2);
		activity.rateDialog.dismiss();
		return true;
	}
}
