package com.jalsatix.numbercoloring.pixelart;

import android.view.MotionEvent;
import android.view.View;

class UndoTouchListener implements View.OnTouchListener {
	final MainActivity activity;

	UndoTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Toggles the music once a tap, when the finger lifts. A stored 0 sets musicOn and plays
		// nothing, as onCreate reads it.
		if (event.getAction() != MotionEvent.ACTION_UP)
			return true;
		activity.musicOn = !activity.musicOn;
		if (activity.musicOn) {
			// The stored setting follows musicOn: 0 when it is true and 1 when it is false. The
			// restart in DialogTest reads it back.
			activity.setMusicSetting(0);
			activity.pauseMusic();
			activity.musicButton.setImageResource(R.drawable.music_on);
		} else {
			activity.setMusicSetting(1);
			activity.playMusic();
			activity.musicButton.setImageResource(R.drawable.music_off);
		}
		return true;
	}
}
