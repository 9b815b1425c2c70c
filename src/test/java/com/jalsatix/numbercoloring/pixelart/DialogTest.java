/*
 * Tests the rate dialog, the music button and the back key on activities built by Host.start. The
 * rate tests open the dialog through afterThreePlays and touch its views by id. They then check
 * the FirebaseAnalytics log lines, the stored rate type and any started activity. The music test
 * starts the activity a second time to show that its stored setting is read back.
 */
package com.jalsatix.numbercoloring.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    /** Three plays with the promo declined: the third return to the main list offers the dialog. */
    static MainActivity afterThreePlays() throws Exception {
        MainActivity activity = PromoTest.startWithPromo();
        // A no is counted before the plays, and each round checks that the dialog is still shut
        // before WorksTest.paintAndLeave runs.
        activity.incrementNoCount();
        for (int play = 0; play < 3; play++) {
            assertFalse(activity.rateDialog.isShowing());
            WorksTest.paintAndLeave(activity, 3);
        }
        assertTrue(activity.rateDialog.isShowing());
        return activity;
    }

    static void touch(MainActivity activity, int id) {
        // Only a down event is sent, at (1, 1) in the view's own coordinates, so these checks rely
        // on the dialog's views acting on the down event alone.
        Host.touch(activity.rateDialog.findViewById(id), MotionEvent.ACTION_DOWN, 1, 1);
    }

    static boolean logged(String event) {
        // The log gathers every message of the test, so a line written by an earlier step also
        // matches.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith(event));
    }

    @Test
    public void starsFillAndYesWithFourOpensTheStorePageOnce() throws Exception {
        MainActivity activity = afterThreePlays();
        assertTrue(logged("rate_dialog_show_main"));
        // Yes with no star chosen leaves the dialog open.
        touch(activity, 608);
        assertTrue(activity.rateDialog.isShowing());

        // Touching 606, the fourth of the ids 603 to 607, gives 4 stars; 603 to 606 then show one
        // drawable and 607 the other.
        touch(activity, 606);
        assertEquals(4, activity.stars);
        for (int id = 603; id <= 607; id++) {
            ImageView star = activity.rateDialog.findViewById(id);
            assertEquals(id <= 606 ? 2131099782 : 2131099781, shadowOf(star.getDrawable()).getCreatedFromResId());
        }
        // With 4 stars, yes starts the store view, closes the dialog and stores rate type 2.
        touch(activity, 608);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://play.google.com/store/apps/details?id=com.jalsatix.numbercoloring.pixelart",
                store.getDataString());
        assertFalse(activity.rateDialog.isShowing());
        assertTrue(logged("rate_dialog_click_yes"));
        assertEquals(2, activity.getRateType());
    }

    @Test
    public void yesWithFewerStarsThanksAndLaterAndNoClose() throws Exception {
        MainActivity activity = afterThreePlays();
        // 605 gives 3 stars, and with those yes starts nothing and only shows the success toast.
        touch(activity, 605);
        touch(activity, 608);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.successful), Host.toastText());

        // Clearing the rate type and the showing flag lets back offer the dialog again, this time
        // logged as shown on exit.
        activity.setRateType(0);
        activity.rateDialogShowing = false;
        activity.onBackPressed();
        assertTrue(logged("rate_dialog_show_exit"));
        // Later closes the dialog and keeps rate type 0.
        touch(activity, 609);
        assertFalse(activity.rateDialog.isShowing());
        assertEquals(0, activity.getRateType());
        assertTrue(logged("rate_dialog_click_later"));

        activity.rateDialogShowing = false;
        activity.onBackPressed();
        // No stores rate type 1, and with that the next back finishes the activity.
        touch(activity, 610);
        assertFalse(activity.rateDialog.isShowing());
        assertEquals(1, activity.getRateType());
        assertTrue(logged("rate_dialog_click_no"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMusicButtonTogglesMusicAndIconAndTheSettingSurvivesARestart() throws Exception {
        MainActivity activity = Host.start();
        // At start musicOn is true while nothing plays; the first press starts the player, and
        // onPause stops it.
        assertTrue(activity.musicOn);
        assertFalse(activity.musicPlayer.isPlaying());
        WorksTest.press(activity.musicButton);
        assertTrue(activity.musicPlayer.isPlaying());
        assertEquals(2131099762, shadowOf(activity.musicButton.getDrawable()).getCreatedFromResId());
        activity.onPause();
        assertFalse(activity.musicPlayer.isPlaying());
        activity.finish();

        // A fresh start reads the stored setting, so it plays at once with the same icon; a press
        // then stops it and changes the icon.
        MainActivity again = Host.start();
        assertTrue(again.musicPlayer.isPlaying());
        assertEquals(2131099762, shadowOf(again.musicButton.getDrawable()).getCreatedFromResId());
        WorksTest.press(again.musicButton);
        assertFalse(again.musicPlayer.isPlaying());
        assertEquals(2131099761, shadowOf(again.musicButton.getDrawable()).getCreatedFromResId());
        // The sync ends within the test: a write still pending at its end never completes.
        assertTrue(Host.until(() -> !Host.syncing(again)));
    }

    @Test
    public void theBackKeyStepsUpFromEachMode() throws Exception {
        // From the saved screen, back steps to mode 3 and then to mode 1; the gallery button leads
        // to mode 2, whose back returns to 1 without finishing.
        MainActivity activity = SavedScreenTest.savedScreen();
        activity.onBackPressed();
        assertEquals(3, activity.mode);
        activity.onBackPressed();
        assertEquals(1, activity.mode);
        WorksTest.press(activity.galleryButton);
        assertEquals(2, activity.mode);
        activity.onBackPressed();
        assertEquals(1, activity.mode);
        assertFalse(activity.isFinishing());
    }
}
