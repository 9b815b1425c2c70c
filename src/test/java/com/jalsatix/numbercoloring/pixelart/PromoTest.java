/*
 * Tests the exit promo dialog that MainActivity builds once the remote config is in. It covers
 * what back shows, what views 100, 101 and 102 do, the locale fallback, and the reset that a new
 * remote version brings. startWithPromo waits until exitDialog exists.
 */
package com.jalsatix.numbercoloring.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    /**
     * The value selectedUrl holds once the config is read, for the default locale and the fallback
     * alike.
     */
    static final String URL = "http://promo.appsource.example/android/more-games";

    static MainActivity startWithPromo() throws Exception {
        MainActivity activity = Host.start();
        // Host.until gives the looper and the background tasks up to 20 s to build the dialog.
        assertTrue(Host.until(() -> activity.exitDialog != null));
        return activity;
    }

    static ViewGroup promoLayout(MainActivity activity) {
        return (ViewGroup) activity.exitDialog.findViewById(102).getParent();
    }

    @Test
    public void backShowsPromoAndNoCountsANoAndCloses() throws Exception {
        MainActivity activity = startWithPromo();
        assertNotNull(RemoteConfigLoader.mainImage);
        assertEquals(URL, RemoteConfigLoader.selectedUrl);
        activity.onBackPressed();
        assertTrue(activity.exitDialog.isShowing());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("cross_dialog_show_exit")));

        // View 100 closes the dialog and counts one no.
        activity.exitDialog.findViewById(100).performClick();
        assertFalse(activity.exitDialog.isShowing());
        assertEquals(1, activity.getNoCount());
        // With a no counted, back leaves the app.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void yesAndThePromoImageOpenTheChosenUrl() throws Exception {
        MainActivity activity = startWithPromo();
        activity.onBackPressed();
        // View 101 opens the URL as an ACTION_VIEW and stores choice type 1.
        activity.exitDialog.findViewById(101).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(URL, opened.getDataString());
        assertEquals(1, activity.getChoiceType());

        // Stored data and the showing flag are cleared so back shows the dialog again; view 102
        // then opens the same URL and closes the dialog.
        activity.resetGameData();
        activity.exitDialogShowing = false;
        activity.onBackPressed();
        activity.exitDialog.findViewById(102).performClick();
        assertEquals(URL, shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.exitDialog.isShowing());
    }

    @Test
    public void anUnreachableLocalConfigFallsBackToEnglish() throws Exception {
        // The default locale is JVM-wide, so the finally block sets it back for later tests.
        Locale.setDefault(Locale.FRANCE);
        try {
            startWithPromo();
            assertEquals(URL, RemoteConfigLoader.selectedUrl);
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void aNewRemoteVersionMakesThePromoEligibleAgain() throws Exception {
        MainActivity first = startWithPromo();
        // The first run stores a no and code 0; the second start clears the no count and stores
        // remoteVersion as its code.
        first.incrementNoCount();
        first.setCode(0);
        MainActivity activity = startWithPromo();
        assertEquals(0, activity.getNoCount());
        assertEquals(RemoteConfigLoader.remoteVersion, activity.getCode());
    }
}
