/*
 * Handles a tap on the exit dialog's promo: stores choice type 1, closes the dialog, logs exit
 * click 0, then opens RemoteConfigLoader.selectedUrl in a view intent.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ExitPromoClickListener implements View.OnClickListener {
	final MainActivity activity;

	ExitPromoClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setChoiceType(1);
		activity.exitDialog.dismiss();
		activity.logExitDialogClick(0);
		// The implicit view intent lets the system choose the app.
		Intent browse = new Intent();
		browse.setAction(Intent.ACTION_VIEW);
		// The promo image opens the same URL as the "yes" image.
		browse.setData(Uri.parse(RemoteConfigLoader.selectedUrl));
		activity.startActivity(browse);
	}
}
