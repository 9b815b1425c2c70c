/*
 * Handles a click by setting choice type 1, dismissing the exit dialog, logging click code 1 and
 * then opening RemoteConfigLoader.selectedUrl in an external viewer through an ACTION_VIEW intent.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenLinkClickListener implements View.OnClickListener {
	final MainActivity activity;

	OpenLinkClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setChoiceType(1);
		activity.exitDialog.dismiss();
		activity.logExitDialogClick(1);
		Intent browse = new Intent();
		browse.setAction(Intent.ACTION_VIEW);
		browse.setData(Uri.parse(RemoteConfigLoader.selectedUrl));
		activity.startActivity(browse);
	}
}
