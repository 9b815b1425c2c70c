package com.jalsatix.numbercoloring.pixelart;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.FileServer;

/**
 * The host's part that a device does by itself: the stand-in server, media info for res/raw/music,
 * time for the main looper and the AsyncTasks, and a fresh process for each start.
 */
class Host {
    static boolean serving;
    static final List<MainActivity> started = new ArrayList<>();

    /** Starts the stand-in server of stubs/server on the proxy port, once a JVM. */
    static void serve() throws Exception {
        if (serving) return;
        try {
            FileServer.start(Integer.getInteger("http.proxyPort"), Paths.get("stubs/server/data"));
        } catch (BindException alreadyServing) {
            // Another sandbox of this JVM started it.
        }
        serving = true;
    }

    /** A new process: the app's static lists and the promo are empty again. */
    static MainActivity start() throws Exception {
        serve();
        // An earlier start's sync still adds to the static list from its own thread: let it end.
        for (MainActivity earlier : started) {
            AsyncTask<?, ?, ?> sync = earlier.saveManager.syncTask;
            sync.get(20, TimeUnit.SECONDS);
        }
        PixelArtConfig.pictures.clear();
        PixelArtConfig.completedPictures.clear();
        RemoteConfigLoader.mainImage = RemoteConfigLoader.yesImage = RemoteConfigLoader.noImage = null;
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://com.jalsatix.numbercoloring.pixelart/" + R.raw.music),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        started.add(activity);
        return activity;
    }

    static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return ((android.widget.TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** Lets the looper and the background tasks run until the condition holds, 20 s at most. */
    static boolean until(BooleanSupplier condition) {
        return until(condition, 200);
    }

    static boolean until(BooleanSupplier condition, int tenths) {
        for (int i = 0; i < tenths && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
