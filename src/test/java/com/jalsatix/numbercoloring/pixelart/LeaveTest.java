/*
 * Tests how a puzzle is opened and left: the rewarded-ad path for a kind 2 puzzle, the back icon
 * that saves paint, and the back key with no paint. Each test opens a main-grid tile through
 * Host.openPuzzle. It then reads the stored item file, the user string and completedPictures.
 */
package com.jalsatix.numbercoloring.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaveTest {
    @Test
    public void aKindTwoPuzzleOpensThroughTheRewardedAdAndIsStoredAsKindZero() throws Exception {
        // Tile 2 is puzzle 6, marked "s".
        MainActivity activity = Host.openPuzzle(2);
        // After the reward the puzzle is open in mode 3, its kind is 0, and its saved file starts
        // with 0@.
        assertEquals(6, PixelArtConfig.currentPicture.id);
        assertEquals(3, activity.mode);
        assertEquals(0, PixelArtConfig.currentPicture.kind);
        assertTrue(activity.saveManager.readItemFile(6).startsWith("0@"));
        // The stand-in reloads the ad when it closes, so the next kind 2 puzzle opens too.
        assertTrue(activity.rewardAd.isLoaded());
    }

    @Test
    public void theBackIconSavesTheBoardAndReturnsToTheMainList() throws Exception {
        MainActivity activity = Host.openPuzzle(3);
        PixelArt art = PixelArtConfig.currentPicture;
        Host.swatches(activity.paletteList).get(art.cells[8][8].number).performClick();
        Host.tapCell(activity, 8, 8);
        // The tap lands in the middle of the square icon set hintMargin in from the top-left
        // corner.
        int hint = PixelArtConfig.hintMargin + PixelArtConfig.hintSize / 2;
        Host.tap(activity.drawingView, hint, hint);

        assertEquals(1, activity.mode);
        // The save holds an @row:col:colour@ entry for cell 8,8, the picture heads
        // completedPictures, and the user string becomes :5.
        assertTrue(activity.saveManager.readItemFile(5).contains("@8:8:" + art.cells[8][8].color + "@"));
        assertSame(art, PixelArtConfig.completedPictures.get(0));
        assertEquals(":5", activity.saveManager.getUser());
        // The thumbnail shows the paint.
        float cell = PixelArtConfig.thumbnailSize / (float) art.gridSize;
        assertEquals(art.cells[8][8].color, art.bitmap.getPixel((int) (8.5f * cell), (int) (8.5f * cell)));
    }

    @Test
    public void theBackKeyWithoutPaintSavesNothingAndReturnsToTheListItCameFrom() throws Exception {
        MainActivity activity = Host.openPuzzle(3);
        activity.onBackPressed();
        assertEquals(1, activity.mode);
        assertEquals("", activity.saveManager.getUser());
        assertFalse(activity.getFileStreamPath("5_.txt").exists());
    }
}
