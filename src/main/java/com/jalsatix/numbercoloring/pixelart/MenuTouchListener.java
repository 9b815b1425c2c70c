/*
 * Touch handler for the rate dialog that sets rate type 2, opens the store page for this package
 * or shows a success toast, logs the click with code 0 and dismisses the dialog.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

class MenuTouchListener implements View.OnTouchListener {
	final MainActivity activity;

	MenuTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// With no stars chosen the touch is returned unconsumed and nothing else happens.
		if (activity.stars == 0) return false;
		activity.setRateType(2);
		// Four or more stars go to the store page; any other nonzero count only shows the toast.
		if (activity.stars > 3) {
			Intent browse = new Intent();
			browse.setAction(Intent.ACTION_VIEW);
			browse.setData(Uri.parse(PixelArtConfig.storeUrl + PixelArtConfig.packageName));
			activity.startActivity(browse);
		} else {
			activity.showSuccessToast();
		}
		activity.logRateDialogClick(0);
		activity.rateDialog.dismiss();

		return true;
	}
}
