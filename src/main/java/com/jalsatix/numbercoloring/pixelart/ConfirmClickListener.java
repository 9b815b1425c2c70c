/*
 * Handles a click by incrementing the activity's no-count, dismissing its exit dialog and logging
 * the click with code 2.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
	final MainActivity activity;

	ConfirmClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.incrementNoCount();
		activity.exitDialog.dismiss();
		activity.logExitDialogClick(2);

	}
}
