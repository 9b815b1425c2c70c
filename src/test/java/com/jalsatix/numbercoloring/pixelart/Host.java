package com.jalsatix.numbercoloring.pixelart;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.provider.MediaStore;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.FileServer;

/**
 * The host's part that a device does by itself: the stand-in server, mounted storage, media info
 * for res/raw/music, time for the main looper and the AsyncTasks, and a fresh process for each start.
 */
class Host {
    /**
     * This is set after the first call, so later tests in the same JVM skip the bind.
     */
    static boolean serving;
    /**
     * Every activity started so far is kept here, so the next start can wait for their syncs.
     */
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

    /**
     * The media store of a device that the app's target SDK (28) writes to: it takes the file
     * path (_data) that the host's newer fake refuses, and hands out the next id. The file's bytes
     * go through the content resolver's output stream.
     */
    static class LegacyMediaStore extends ContentProvider {
        /**
         * Ids count from 1 for each provider. start registers a new provider each time, so the
         * count restarts with it.
         */
        int lastId;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each insert gets back the uri with the next id appended: 1, then 2, then 3.
            return ContentUris.withAppendedId(uri, ++lastId);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A new process: the app's static lists and the promo are empty again. */
    static MainActivity start() throws Exception {
        serve();
        // An earlier start's sync may still be reading: let it end and hand its pictures over.
        for (MainActivity earlier : started) {
            AsyncTask<?, ?, ?> sync = earlier.saveManager.syncTask;
            // This waits at most 20 s. If the sync is still running then, get throws
            // TimeoutException and the test fails.
            sync.get(20, TimeUnit.SECONDS);
        }
        // Idling the main looper runs the finished syncs' onPostExecute. That has to happen before
        // the lists below are cleared, or the old results would land in the new ones.
        shadowOf(Looper.getMainLooper()).idle();
        PixelArtConfig.pictures.clear();
        PixelArtConfig.completedPictures.clear();
        // These statics outlive an activity within one JVM. Clearing them is what makes the start
        // look like a new process.
        RemoteConfigLoader.mainImage = RemoteConfigLoader.yesImage = RemoteConfigLoader.noImage = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new LegacyMediaStore());
        // Robolectric's MediaPlayer plays only sources it has media info for. This one lasts 1000
        // ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://com.jalsatix.numbercoloring.pixelart/" + R.raw.music),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() drives create, start, resume and visible, so onCreate has run by the time this
        // returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        started.add(activity);
        return activity;
    }

    static boolean syncing(MainActivity activity) {
        AsyncTask<?, ?, ?> sync = activity.saveManager.syncTask;
        // PENDING counts as syncing too.
        return sync.getStatus() != AsyncTask.Status.FINISHED;
    }

    /** A start that waits until both pages of puzzles are in the main grid. */
    static MainActivity mainList() throws Exception {
        MainActivity activity = start();
        // 8 pictures means both pages are in. More than 3 grid children means tile 3 exists for
        // openPuzzle. The result of until is not checked, so after 20 s the activity is returned
        // whatever its state.
        until(() -> PixelArtConfig.pictures.size() == 8 && activity.puzzleGrid.getChildCount() > 3);
        return activity;
    }

    /** Taps the main grid's tile at position, as a user does, once the first page is in. */
    static MainActivity openPuzzle(int position) throws Exception {
        MainActivity activity = mainList();
        // getChildAt counts only the children laid out, so position must be one of the drawn
        // tiles.
        activity.puzzleGrid.performItemClick(activity.puzzleGrid.getChildAt(position), position, 0);
        // backEnabled turns true only once the painting view is ready for input.
        until(() -> activity.drawingView.backEnabled);
        return activity;
    }

    /** A touch on a view, in its own coordinates. */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are the view's own, since the event goes straight to dispatchTouchEvent of
        // that view. metaState is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the cell at row, col of the painting, unzoomed. */
    static void tapCell(MainActivity activity, int row, int col) {
        Cell cell = PixelArtConfig.currentPicture.cells[row][col];
        // Cell centres are measured from the grid's top, which sits gridOffset pixels down the
        // view. Unzoomed, no other transform applies: a centerY of 50 becomes 50 + gridOffset.
        tap(activity.drawingView, cell.centerX, cell.centerY + PixelArtConfig.gridOffset);
    }

    /** The palette's swatches, in order. */
    static List<View> swatches(View root) {
        List<View> found = new ArrayList<>();
        // The walk is depth-first with parents before children, so the swatches come out in layout
        // order. Only CircularTextView instances count.
        if (root instanceof CircularTextView) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(swatches(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // This throws if no toast has been shown or the toast has no view.
        return ((android.widget.TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** Lets the looper and the background tasks run until the condition holds, 20 s at most. */
    static boolean until(BooleanSupplier condition) {
        // 200 tenths of a second is 20 s.
        return until(condition, 200);
    }

    static boolean until(BooleanSupplier condition, int tenths) {
        // The condition is checked before each step, so one that already holds returns at once
        // without idling.
        for (int i = 0; i < tenths && !condition.getAsBoolean(); i++) {
            try {
                // Real sleep gives the AsyncTask threads time to work. idleFor then moves the main
                // looper's clock on by the same 100 ms.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The condition is checked once more after the last step. false means the time ran out.
        return condition.getAsBoolean();
    }
}
