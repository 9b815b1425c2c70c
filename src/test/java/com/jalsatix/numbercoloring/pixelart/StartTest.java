/*
 * Checks what MainActivity shows at start and what it does when it starts with no network. The
 * first test expects mode 1 with the top bar, buttons, grid and banner visible, the drawing view
 * hidden and the grid filled with PictureCellView items. The second test expects the no-internet
 * toast and an empty list, then puts the network back and expects eight pictures.
 */
package com.jalsatix.numbercoloring.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainScreenShowsTopBarGridAndBanner() throws Exception {
        MainActivity activity = Host.start();
        assertEquals(1, activity.mode);
        for (View shown : new View[] {activity.topBar, activity.galleryButton, activity.musicButton,
                activity.puzzleGrid, activity.bottomBanner}) {
            assertEquals(View.VISIBLE, shown.getVisibility());
        }
        // The drawing view is INVISIBLE rather than GONE, so it keeps its place in the layout
        // while the grid is shown.
        assertEquals(View.INVISIBLE, activity.drawingView.getVisibility());
        assertTrue(Host.until(() -> activity.puzzleGrid.getChildCount() > 0));
        assertTrue(activity.puzzleGrid.getChildAt(0) instanceof PictureCellView);
    }

    @Test
    public void offlineStartShowsToastThenSyncsWhenTheNetworkIsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept here so it can be put back later in the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Host.start();
        assertEquals(activity.getString(R.string.no_internet), Host.toastText());
        // The condition never holds, so this only lets the activity run for that long; a load that
        // went ahead while offline would show up in the next check.
        Host.until(() -> false, 5);
        assertTrue(PixelArtConfig.pictures.isEmpty());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Moving the main looper's clock on by two seconds lets any delayed work posted there run,
        // and the sync is expected to resume from such work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Host.until(() -> PixelArtConfig.pictures.size() == 8));
    }
}
