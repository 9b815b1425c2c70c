/*
 * Tests the paged download of the puzzle list through saveManager and PaletteScrollListener
 * against the file server. Pages arrive newest first, ids 8 down to 1, and each puzzle is also
 * kept as a local file such as 1.txt, which is what refills the list on an offline restart. The
 * tests set saveManager's cursor and lowestIndex by hand to replay a page, and a sync's results
 * reach PixelArtConfig.pictures only once the main looper runs. A puzzle whose file the server
 * lacks must be skipped.
 */
package com.jalsatix.numbercoloring.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.FileServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Collects the ids of PixelArtConfig.pictures in list order, so they can be compared with
     * List.of.
     */
    static List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (PixelArt art : PixelArtConfig.pictures) ids.add(art.id);
        return ids;
    }

    @Test
    public void pagesArriveAreKeptAndComeBackOffline() throws Exception {
        MainActivity activity = Host.start();
        // The first page (8..4) arrives; the grid's scroll near its end loads the second (3..1).
        assertTrue(Host.until(() -> PixelArtConfig.pictures.size() == 8));
        assertEquals(List.of(8, 7, 6, 5, 4, 3, 2, 1), ids());
        // The adapter's count matches the list, so the grid holds both pages.
        assertEquals(8, activity.puzzleGrid.getAdapter().getCount());
        assertTrue(activity.getFileStreamPath("1.txt").exists());
        // 7 and 8 are in the index's new range; 6 and 2 are kind 2 ("s" and "v").
        assertTrue(PixelArtConfig.pictures.get(0).isNew && PixelArtConfig.pictures.get(1).isNew);
        assertFalse(PixelArtConfig.pictures.get(2).isNew);
        assertEquals(2, PixelArtConfig.pictures.get(2).kind);
        assertEquals(2, PixelArtConfig.pictures.get(6).kind);
        assertEquals(0, PixelArtConfig.pictures.get(3).kind);
        // A page read in the background reaches the grid's list on the UI thread only.
        PixelArtConfig.pictures.clear();
        // A cursor of 3 and a lowestIndex of 0 make the next sync fetch the second page again, ids
        // 3 down to 1.
        activity.saveManager.cursor = 3;
        activity.saveManager.lowestIndex = 0;
        activity.saveManager.startSync();
        ((AsyncTask<?, ?, ?>) activity.saveManager.syncTask).get(20, TimeUnit.SECONDS);
        assertTrue(PixelArtConfig.pictures.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(3, 2, 1), ids());

        // The restart below has no network and relies on the files stored by this first run.
        activity.finish();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = Host.start();
        assertEquals(offline.getString(R.string.no_internet), Host.toastText());
        assertTrue(Host.until(() -> PixelArtConfig.pictures.size() == 8));
        // Offline, the eight pictures come back from those files in the same order.
        assertEquals(List.of(8, 7, 6, 5, 4, 3, 2, 1), ids());
    }

    @Test
    public void repeatedScrollsStartOnePageAtATime() throws Exception {
        MainActivity activity = Host.start();
        assertTrue(Host.until(() -> PixelArtConfig.pictures.size() == 8));
        PaletteScrollListener listener = new PaletteScrollListener(activity);
        // Past the first id there is no page left to load.
        assertFalse(listener.onLoadMore(1, 8));
        activity.saveManager.cursor = 2;
        activity.saveManager.lowestIndex = 0;
        // With cursor moved back to 2 there is a page left, so this call starts it and returns
        // true; the repeat call returns false while that page is still pending.
        assertTrue(listener.onLoadMore(1, 8));
        assertFalse(listener.onLoadMore(1, 8));
    }

    @Test
    public void aPuzzleMissingOnTheServerIsSkipped() throws Exception {
        // A separate data folder copies the server's layout under pixel2, with its own last2.txt
        // and only puzzles 3 and 1, so 2.txt is absent.
        Path data = Files.createTempDirectory("data");
        Path pixel = Files.createDirectories(data.resolve("pixel2"));
        Path served = Path.of("stubs/server/data/pixel2");
        Files.writeString(pixel.resolve("last2.txt"), "3\n3\n3-3\n");
        Files.copy(served.resolve("3.txt"), pixel.resolve("3.txt"));
        Files.copy(served.resolve("1.txt"), pixel.resolve("1.txt"));
        // Host.serve runs first so the usual proxy port is set, and that value is saved here and
        // restored in finally so later tests reach the usual data.
        Host.serve();
        String port = System.getProperty("http.proxyPort");
        // Port 0 lets the system pick a free port; the bound port is read back from the server's
        // address and becomes the proxy port, so the app's requests come here.
        var server = FileServer.start(0, data);
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            MainActivity activity = Host.start();
            assertTrue(Host.until(() -> PixelArtConfig.pictures.size() == 2));
            assertEquals(List.of(3, 1), ids());
            // The missing puzzle is left out of the list and no local file is written for it.
            assertFalse(activity.getFileStreamPath("2.txt").exists());
        } finally {
            System.setProperty("http.proxyPort", port);
            server.stop(0);
        }
    }
}
