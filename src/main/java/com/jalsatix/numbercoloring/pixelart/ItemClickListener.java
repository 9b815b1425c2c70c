/*
 * On a tap in an adapter view, makes the completed picture at the tapped position current, starts
 * its level and switches to painting mode, ignoring taps while inputEnabled is false.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;

	ItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (!activity.inputEnabled)
			return;

		PixelArtConfig.currentPicture = PixelArtConfig.completedPictures.get(position);
		activity.startLevel();

		activity.showPaintingMode();
	}
}
