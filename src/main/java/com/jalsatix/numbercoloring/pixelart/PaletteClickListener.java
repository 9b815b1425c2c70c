package com.jalsatix.numbercoloring.pixelart;

import android.view.View;
import android.widget.AdapterView;

class PaletteClickListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;

	PaletteClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Taps are ignored while input is disabled.
		if (!activity.inputEnabled)
			return;

		// The position indexes pictures, the list behind the main grid.
		PixelArtConfig.currentPicture = PixelArtConfig.pictures.get(position);
		// A kind 2 puzzle opens only through the rewarded ad, in MainActivity.onRewarded.
		if (PixelArtConfig.currentPicture.kind == 2) {
			// currentPicture is already set and stays set to this kind 2 picture, so the reward
			// callback opens the same one.
			activity.showRewardAd();
			return;
		}
		// Any other kind opens at once, with no ad.
		activity.startLevel();

		activity.showPaintingMode();
	}
}
