package com.jalsatix.numbercoloring.pixelart;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part that a device does by itself: media info for res/raw/music, and time for the
 * main looper and the AsyncTasks.
 */
class Host {
    static void registerMusic() {
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://com.jalsatix.numbercoloring.pixelart/" + R.raw.music),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Runs what the main looper holds after 100 ms in which background tasks may finish. */
    static void settle() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
