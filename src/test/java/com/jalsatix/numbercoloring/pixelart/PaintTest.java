/*
 * Tests painting on a puzzle: picking a swatch, tapping cells in the right and the wrong colour,
 * restoring saved progress, hold-and-drag strokes and pinch zoom. The touch tests send events to
 * drawingView at a cell's centre plus PixelArtConfig.gridOffset. The restore test builds a
 * PixelArt directly, with no activity. pinch and event build the two-finger gestures.
 */
package com.jalsatix.numbercoloring.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaintTest {
    @Test
    public void openPickPaintAndCompleteAPuzzle() throws Exception {
        // Tile 3 is puzzle 5, a kind 0 diamond in two colours.
        MainActivity activity = Host.openPuzzle(3);
        PixelArt art = PixelArtConfig.currentPicture;
        assertEquals(5, art.id);
        assertEquals(3, activity.mode);
        assertEquals(View.VISIBLE, activity.drawingView.getVisibility());
        List<View> swatches = Host.swatches(activity.paletteList);
        assertEquals(2, swatches.size());

        Cell centre = art.cells[8][8];
        // Puzzle 5 has the two keys 0 and 1, so 1 minus the centre's number is the other key.
        int wrong = 1 - centre.number;
        swatches.get(wrong).performClick();
        // Picking a swatch sets selectedColor to that key's colour and marks as selected exactly
        // the cells of that number.
        assertEquals((int) art.colorKeys.get(wrong), PixelArtConfig.selectedColor);
        for (Cell[] row : art.cells) {
            for (Cell cell : row) {
                assertEquals(cell.number == wrong, cell.selected);
            }
        }

        // A wrong number paints see-through; the right one paints the cell's own colour.
        Host.tapCell(activity, 8, 8);
        // The wrong paint still marks the cell painted, but the top byte of fillColor, its alpha,
        // is alphaLevel.
        assertTrue(centre.painted);
        assertEquals(PixelArtConfig.alphaLevel, centre.fillColor >>> 24);
        swatches.get(centre.number).performClick();
        Host.tapCell(activity, 8, 8);
        assertEquals(centre.color, centre.fillColor);

        // Painting every cell of a key sets its colorDone flag; the picture becomes complete only
        // once key 1, the second, is done.
        for (int key = 0; key < 2; key++) {
            swatches.get(key).performClick();
            for (int r = 0; r < art.gridSize; r++) {
                for (int c = 0; c < art.gridSize; c++) {
                    if (art.cells[r][c].number == key) Host.tapCell(activity, r, c);
                }
            }
            assertTrue(art.colorDone.get(key));
            assertEquals(key == 1, art.complete);
        }
        // A wrong colour over a done cell takes back its colour's flag and the picture's.
        swatches.get(wrong).performClick();
        Host.tapCell(activity, 8, 8);
        assertFalse(art.colorDone.get(centre.number));
        assertFalse(art.complete);
        swatches.get(centre.number).performClick();
        Host.tapCell(activity, 8, 8);
        assertTrue(art.complete);

        // Tile 0 is puzzle 8, whose top row is all in the puzzle: a tap half a cell above paints nothing.
        MainActivity top = Host.openPuzzle(0);
        Cell topCell = PixelArtConfig.currentPicture.cells[0][7];
        Host.tap(top.drawingView, topCell.centerX, topCell.centerY + PixelArtConfig.gridOffset - PixelArtConfig.currentPicture.cellSize);
        assertFalse(topCell.painted);
        Host.tapCell(top, 0, 7);
        assertTrue(topCell.painted);
    }

    @Test
    public void restoreProgressCountsOnlyCellsPaintedInTheirOwnColour() {
        // Set by hand, as no activity runs in this test.
        PixelArtConfig.gridPixelWidth = 40;
        int red = Color.rgb(255, 0, 0), blue = Color.rgb(0, 0, 255);
        String puzzle = "p@0:255:0:0:100@X@1:0:0:255:50@0:255:0:0:100";
        PixelArt art = new PixelArt(null, 1, puzzle);
        art.loadPuzzle();
        // Blue is all there; the last red cell holds a see-through blue, and 0 is unpainted.
        art.savedState = "0@0:0:" + red + "@0:1:0@1:0:" + blue + "@1:1:" + (blue & 0x64ffffff) + "@";
        art.restoreProgress();
        // A see-through wrong colour counts as painted but not done, so red's flag is false while
        // blue's is true; a stored colour of 0 leaves 0,1 unpainted.
        assertTrue(art.hasProgress);
        assertFalse(art.cells[0][1].painted);
        assertTrue(art.cells[1][1].painted);
        assertEquals(List.of(false, true), art.colorDone);
        assertFalse(art.complete);

        PixelArt done = new PixelArt(null, 1, puzzle);
        done.loadPuzzle();
        // Every stored entry is in its own colour, which is enough for complete even though 0,1
        // has no entry.
        done.savedState = "0@0:0:" + red + "@1:0:" + blue + "@1:1:" + red + "@";
        done.restoreProgress();
        assertTrue(done.complete);
    }

    @Test
    public void holdThenDragPaintsAStroke() throws Exception {
        MainActivity activity = Host.openPuzzle(3);
        PixelArt art = PixelArtConfig.currentPicture;
        Cell from = art.cells[8][4], to = art.cells[8][11];
        float y = from.centerY + PixelArtConfig.gridOffset;
        // 300 ms of main-looper time pass between down and move, so the hold takes effect and the
        // move paints the cell it ends on.
        Host.touch(activity.drawingView, MotionEvent.ACTION_DOWN, from.centerX, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Host.touch(activity.drawingView, MotionEvent.ACTION_MOVE, to.centerX, y);
        Host.touch(activity.drawingView, MotionEvent.ACTION_UP, to.centerX, y);
        assertTrue(to.painted);

        // Without the hold, the same drag pans and paints nothing.
        Cell other = art.cells[9][11];
        float y2 = other.centerY + PixelArtConfig.gridOffset;
        Host.touch(activity.drawingView, MotionEvent.ACTION_DOWN, from.centerX, y2);
        Host.touch(activity.drawingView, MotionEvent.ACTION_MOVE, other.centerX, y2);
        Host.touch(activity.drawingView, MotionEvent.ACTION_UP, other.centerX, y2);
        assertFalse(other.painted);
    }

    @Test
    public void pinchZoomStaysWithinOneAndGridSizeOverTen() throws Exception {
        MainActivity activity = Host.openPuzzle(3);
        PixelArtView view = activity.drawingView;
        // The limit is gridSize / 10, here 16 / 10 = 1.6.
        assertEquals(1.6f, view.maxScale, 0.001f);
        // A span growing from 200 to 600 tries to zoom past the limit and stops at 1.6; numbers
        // then show above numberThreshold and iconAlpha is 0.
        pinch(view, 200, 600);
        assertEquals(1.6f, view.scale, 0.001f);
        assertTrue(view.numberAlpha > view.numberThreshold);
        assertEquals(0, view.iconAlpha);
        pinch(view, 600, 200);
        assertEquals(1f, view.scale, 0.001f);
        assertEquals(0, view.numberAlpha);
    }

    /**
     * Two fingers centred at (160, 200) on one horizontal line; their gap goes from fromSpan to
     * toSpan in ten moves 20 ms apart, so 200 to 600 gives 240 at the first move and 600 at the
     * tenth.
     */
    static void pinch(View view, float fromSpan, float toSpan) {
        long t = android.os.SystemClock.uptimeMillis();
        float cx = 160, cy = 200;
        view.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 1, cx, cy, fromSpan));
        // The second finger's down event carries its index 1 in the action's pointer-index bits.
        view.dispatchTouchEvent(event(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, fromSpan));
        for (int i = 1; i <= 10; i++) {
            float span = fromSpan + (toSpan - fromSpan) * i / 10;
            view.dispatchTouchEvent(event(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, cx, cy, span));
        }
        view.dispatchTouchEvent(event(t, t + 250, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, toSpan));
        view.dispatchTouchEvent(event(t, t + 260, MotionEvent.ACTION_UP, 1, cx, cy, toSpan));
    }

    /**
     * Builds a finger event of count pointers with ids from 0; pointer 0 sits span / 2 left of cx
     * and every other pointer span / 2 right of it, all at cy.
     */
    static MotionEvent event(long down, long time, int action, int count, float cx, float cy, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments are meta state, button state, x and y precision of 1, device id,
        // edge flags, source and flags.
        return MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
