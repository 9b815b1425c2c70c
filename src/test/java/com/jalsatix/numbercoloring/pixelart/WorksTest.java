/*
 * Tests the completed works list (mode 2). Painting a puzzle and leaving records its id in
 * saveManager's user string, the gallery button shows each recorded picture once, and a restart
 * brings them back with their paint. paintAndLeave opens a grid item, waits for the drawing view,
 * picks the swatch for cell (8, 8)'s number, paints that cell and presses back.
 */
package com.jalsatix.numbercoloring.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorksTest {
    static void paintAndLeave(MainActivity activity, int position) {
        activity.puzzleGrid.performItemClick(activity.puzzleGrid.getChildAt(position), position, 0);
        // The swatch lookup below reads currentPicture's cells, so the helper first waits for
        // drawingView.backEnabled.
        Host.until(() -> activity.drawingView.backEnabled);
        PixelArt art = PixelArtConfig.currentPicture;
        // Picks the swatch whose index is the cell's number before tapping that same cell.
        Host.swatches(activity.paletteList).get(art.cells[8][8].number).performClick();
        Host.tapCell(activity, 8, 8);
        activity.onBackPressed();
    }

    /**
     * A down and then an up at (1, 1) make a full press for buttons that act on touch events
     * rather than on clicks.
     */
    static void press(View button) {
        Host.touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        Host.touch(button, MotionEvent.ACTION_UP, 1, 1);
    }

    @Test
    public void myWorksListsEachPaintingOnceReopensItAndGoesBack() throws Exception {
        MainActivity activity = Host.mainList();
        paintAndLeave(activity, 3);
        paintAndLeave(activity, 3);
        // Grid position 3 holds id 5 in the list 8..1, and the two visits append it twice.
        assertEquals(":5:5", activity.saveManager.getUser());

        press(activity.galleryButton);
        assertEquals(2, activity.mode);
        assertEquals(View.VISIBLE, activity.imageGrid.getVisibility());
        assertEquals(View.VISIBLE, activity.backButton.getVisibility());
        assertEquals(1, activity.imageGrid.getAdapter().getCount());
        // Opening the gallery leaves one entry per id in the stored string, here ':5'.
        assertEquals(":5", activity.saveManager.getUser());

        assertTrue(Host.until(() -> activity.imageGrid.getChildCount() == 1));
        activity.imageGrid.performItemClick(activity.imageGrid.getChildAt(0), 0, 0);
        assertEquals(3, activity.mode);
        assertEquals(5, PixelArtConfig.currentPicture.id);
        activity.onBackPressed();
        assertEquals(2, activity.mode);
        press(activity.backButton);
        assertEquals(1, activity.mode);
    }

    @Test
    public void deDuplicationKeepsTheLastOccurrenceOfEachId() throws Exception {
        MainActivity activity = Host.mainList();
        // In the list 8..1, index 5 holds id 3 and index 3 holds id 5.
        PixelArt three = PixelArtConfig.pictures.get(5), five = PixelArtConfig.pictures.get(3);
        PixelArtConfig.completedPictures.addAll(List.of(three, five, three, five));
        activity.saveManager.saveUser(":3:5:3");
        activity.showCompletedMode();
        // Each id keeps its last place: ':3:5:3' drops the first 3 and gives ':5:3', and the list
        // three, five, three, five becomes three, five.
        assertEquals(":5:3", activity.saveManager.getUser());
        assertEquals(List.of(three, five), PixelArtConfig.completedPictures);
    }

    @Test
    public void aRestartBringsBackThePaintingsAndTheirPaint() throws Exception {
        MainActivity activity = Host.mainList();
        paintAndLeave(activity, 3);
        // The colour painted at (8, 8) must come back as that cell's fillColor after the restart,
        // both in the works list and in the reloaded grid list.
        int color = PixelArtConfig.currentPicture.cells[8][8].color;
        activity.finish();

        Host.start();
        assertEquals(1, PixelArtConfig.completedPictures.size());
        PixelArt saved = PixelArtConfig.completedPictures.get(0);
        assertEquals(5, saved.id);
        assertTrue(saved.hasProgress);
        assertEquals(color, saved.cells[8][8].fillColor);
        assertTrue(Host.until(() -> PixelArtConfig.pictures.size() == 8));
        assertEquals(color, PixelArtConfig.pictures.get(3).cells[8][8].fillColor);
    }
}
