/*
 * Shows the current picture's grid for coloring, and turns touches into painting, panning and
 * pinch zoom. onTouchEvent passes every event to a ScaleGestureDetector whose ZoomListener sets
 * the scale and offsets. A single finger pans once it leaves the touch slop, and it paints on a
 * tap, or on a drag while paintMode is set. paintCell maps a point back through the
 * translate-then-scale transform that onDraw applies. Zoom also drives the fades that onDraw
 * reads: cells and icons dim while the numbers and grid lines appear.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;

/**
 * Grid canvas of the current picture. Renders the cells and handles touch input including
 * pinch-zoom and pan.
 */
public class PixelArtView extends View {

    // Paint objects used for rendering each part of the grid.
    public Paint gridPaint, numberPaint, cellPaint, fillPaint, bitmapPaint;
    
    int cellAlpha, gridAlpha, numberAlpha, iconAlpha; // transparency values for rendering

    public ArrayList<Float> numberWidths;  // measured pixel width of each number label

    public ArrayList<Float> numberHeights; // measured pixel height of each number label

    /**
     * Screen translation applied before scaling; pan and zoom both keep each value between
     * screenWidth * (1 - scale) and 0.
     */
    private float offsetX = 0, offsetY = 0;
    private float lastX, lastY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    MainActivity activity;
    private ScaleGestureDetector scaleDetector;
    /**
     * onScale keeps scale between 1 and maxScale. maxScale starts at 0, and while it is 1 or less
     * scale is clamped to 1, so zooming needs maxScale set higher first.
     */
    float scale = 1f, maxScale = 0;
    /**
     * Offsets with the zoom-centering term removed, so onScale can rebuild offsetX and offsetY for
     * any new scale.
     */
    float baseOffsetY = 0, baseOffsetX = 0;
    /**
     * Movement radius, in pixels, within which a press still counts as a tap; onSizeChanged sets
     * it to screenWidth / 50, which is 21 for a width of 1080.
     */
    int touchSlop;
    /**
     * moved turns true on the first move past the slop. paintMode makes drags paint instead of pan
     * and is cleared on each press.
     */
    boolean moved = false, paintMode = false;
    /**
     * Milliseconds before holdRunnable runs after a press; a move past the slop or a release
     * cancels it first.
     */
    int holdDelay = 300;
    /**
     * downRaw holds the press point cut to whole pixels for the slop test; down keeps the exact
     * point for painting on a tap.
     */
    private float downRawX, downRawY;
    private float downX, downY;
    private int defaultCellAlpha = 80;

    /**
     * Zoom alpha above which numbers and grid lines show; their paint alpha rises from 0 at this
     * value to 255 at 255.
     */
    int numberThreshold = 100;

    /**
     * Set by every paintCell call that colors a cell; nothing in this class clears it.
     */
    public boolean painted = false;

    boolean backEnabled = false;

    int resetDelay = 100;

    /**
     * Built with no arguments, so the runnables run on the looper of the thread that creates the
     * view.
     */
    final Handler handler = new Handler();

    Runnable holdRunnable;
    Runnable resetRunnable;


    public PixelArtView(Context context) {
        super(context);
        holdRunnable = new ReadyFlagRunnable(this);
        resetRunnable = new CompletedFlagRunnable(this);
        // The cast throws ClassCastException unless the view is built with a MainActivity context.
        activity = (MainActivity) context;
        initPaints();
        resetZoom();
        scaleDetector = new ScaleGestureDetector(context, new ZoomListener());
    }


    private void initPaints() {
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);

        numberPaint = new Paint();
        numberPaint.setAntiAlias(true);

        cellPaint = new Paint();
        cellPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
    }

    /**
     * Pre-measures the pixel dimensions of every number label so they do not need to be
     * recalculated on every frame during drawing.
     */
    public void measureNumbers() {
        // Index i holds the size of label i + 1. onDraw reads these lists once numbers are
        // visible, so this must run before zooming past numberThreshold, and again after
        // numberPaint's text settings change.
        numberHeights = new ArrayList<>();
        numberWidths = new ArrayList<>();
        for (int i = 0; i < PixelArtConfig.currentPicture.colorKeys.size(); i++) {
            final float w = numberPaint.measureText("" + (i + 1));
            // ascent is negative, so h is usually negative. onDraw subtracts h / 2, which lowers
            // the baseline so the digits center vertically: with ascent -30 and descent 8, h is
            // -22 and the baseline sits 11 below the center.
            final float h = numberPaint.descent() + numberPaint.ascent();
            numberHeights.add(h);
            numberWidths.add(w);
        }
    }

    
    /**
     * Hit test for the back icon; only active while backEnabled is set and the icons are not fully
     * faded out by zoom.
     */
    public boolean isOnBackButton(float x, float y) {
        if (!backEnabled) {
            return false;
        }
        if (iconAlpha > 0
                && x > PixelArtConfig.hintMargin
                && x < PixelArtConfig.hintMargin + PixelArtConfig.hintSize
                && y > PixelArtConfig.hintMargin / 2
                && y < PixelArtConfig.hintMargin / 2 + PixelArtConfig.hintSize) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Restores the unzoomed look: cells at default alpha, numbers and grid hidden, icons opaque,
     * scale 1 and no offset.
     */
    public void resetZoom() {
        cellAlpha = defaultCellAlpha;
        gridAlpha = 0;
        numberAlpha = 0;
        iconAlpha = 255;
        scale = 1f;
        baseOffsetY = 0;
        baseOffsetX = 0;
        offsetX = 0;
        offsetY = 0;
    }




    /**
     * The done box is right-aligned hintMargin from the screen edge, with its top at hintMargin /
     * 2 and its size taken from hintBitmap, which must already be loaded. Unlike back, it is not
     * gated by backEnabled.
     */
    public boolean isOnDoneButton(float x, float y) {
        if (iconAlpha > 0
                && x
                > PixelArtConfig.screenWidth - (PixelArtConfig.hintMargin + PixelArtConfig.hintBitmap.getWidth())
                && x < PixelArtConfig.screenWidth - PixelArtConfig.hintMargin
                && y > PixelArtConfig.hintMargin / 2
                && y < PixelArtConfig.hintMargin / 2 + PixelArtConfig.hintBitmap.getHeight()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns the back button off at once; resetRunnable turns it on after resetDelay milliseconds.
     */
    public void delayBackButton() {
        backEnabled = false;
        handler.postDelayed(resetRunnable, resetDelay);
    }



    /**
     * Colors the cell under the given canvas coordinates with the currently selected color.
     * Also updates the progress bookkeeping for the current picture.
     */
    public void paintCell(float x, float y) {
        // Undoes onDraw's transform: grid position = (point - offset) / scale, with gridOffset
        // also removed from y.
        x = x - offsetX;
        y = (y - offsetY) / scale - PixelArtConfig.gridOffset / scale;
        // Rounding down, so points left of or above the grid give a negative index and are
        // caught by the bounds check below.
        int row = (int) Math.floor(y / PixelArtConfig.currentPicture.cellSize);
        // Example: with offsets 0, scale 2, gridOffset 100 and cellSize 20, a touch at (50, 300)
        // gives y = 150 - 50 = 100, so row 5, and col floor(25 / 20) = 1.
        int col = (int) Math.floor((x / scale) / PixelArtConfig.currentPicture.cellSize);
        if (row >= PixelArtConfig.currentPicture.gridSize
                || col >= PixelArtConfig.currentPicture.gridSize
                || row < 0
                || col < 0
        ) {
            return;
        }
        if (PixelArtConfig.currentPicture.cells[row][col].number == -1) {
            return;
        }
        painted = true;
        PixelArtConfig.currentPicture.cells[row][col].fillColor = PixelArtConfig.selectedColor;
        // A mismatched color keeps its RGB but gets alpha alphaLevel, so with alphaLevel 100 a
        // selected 0xFF00FF00 becomes 0x6400FF00; a matching color is stored as is.
        if (PixelArtConfig.currentPicture.cells[row][col].fillColor != PixelArtConfig.currentPicture.cells[row][col].color) {
            PixelArtConfig.currentPicture.cells[row][col].fillColor = PixelArtConfig.currentPicture.cells[row][col].fillColor & 0x00FFFFFF;
            PixelArtConfig.currentPicture.cells[row][col].fillColor += (PixelArtConfig.alphaLevel << 24);
        }
        PixelArtConfig.currentPicture.cells[row][col].painted = true;
        PixelArtConfig.currentPicture.hasProgress = true;
        invalidate();

        // Progress follows the selected number, not the color. A match records the cell index
        // under its number, and once activity.isSolved reports that number, it is marked done and
        // complete is set only if every colorDone entry is true.
        if (PixelArtConfig.selectedNumber == PixelArtConfig.currentPicture.cells[row][col].number) {
            PixelArtConfig.currentPicture.paintedCells.get(PixelArtConfig.currentPicture.cells[row][col].number).add(PixelArtConfig.currentPicture.cellIndex(row, col));
            if (activity.isSolved(PixelArtConfig.currentPicture.cells[row][col].number)) {
                PixelArtConfig.currentPicture.colorDone.set(PixelArtConfig.currentPicture.cells[row][col].number, true);
                PixelArtConfig.currentPicture.complete = true;
                for (int k = 0; k < PixelArtConfig.currentPicture.colorDone.size(); k++) {
                    if (!PixelArtConfig.currentPicture.colorDone.get(k)) {
                        PixelArtConfig.currentPicture.complete = false;
                    }
                }
            }
        } else {
            // Painting a numbered cell with another number clears complete and, if that cell had
            // been recorded, unmarks its number.
            PixelArtConfig.currentPicture.complete = false;
            // Boxing the index makes a List remove by value instead of by position.
            if (PixelArtConfig.currentPicture.paintedCells.get(PixelArtConfig.currentPicture.cells[row][col].number).remove(new Integer(PixelArtConfig.currentPicture.cellIndex(row, col)))) {
                PixelArtConfig.currentPicture.colorDone.set(PixelArtConfig.currentPicture.cells[row][col].number, false);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(offsetX, offsetY);
        // Everything until restore is drawn in grid space, translated by the pan offset and then
        // scaled.
        canvas.scale(scale, scale);
        // Icon transparency
        bitmapPaint.setColor(iconAlpha << 24);
        // Number transition
        if (numberAlpha > numberThreshold) {
            // Maps numberAlpha from the range numberThreshold..255 onto an alpha of 0..255 for
            // black text: with threshold 100, numberAlpha 177 gives 255 * 77 / 155 = 126.
            numberPaint.setColor((int) (255 * ((double) (numberAlpha - numberThreshold) / (double) (255 - numberThreshold))) << 24);
        }
        // Grid transition
        if (gridAlpha > numberThreshold) {
            // onScale sets gridAlpha and numberAlpha to the same value, so the grid lines fade in
            // together with the numbers.
            gridPaint.setColor((int) (255 * ((double) (numberAlpha - numberThreshold) / (double) (255 - numberThreshold))) << 24);
        }
        // Draw the base colors of all cells
        for (int i = 0; i < PixelArtConfig.currentPicture.gridSize; i++) {
            for (int j = 0; j < PixelArtConfig.currentPicture.gridSize; j++) {
                Cell cell = PixelArtConfig.currentPicture.cells[i][j];
                cellPaint.setColor((cell.baseColor & 0x00FFFFFF) | (cellAlpha << 24));
                final float fx = cell.centerX - PixelArtConfig.currentPicture.cellSize / 2;
                // Adding gridOffset / scale before the canvas scales puts the grid gridOffset
                // screen pixels below the pan offset at any zoom.
                final float fy = cell.centerY + PixelArtConfig.gridOffset / scale - PixelArtConfig.currentPicture.cellSize / 2;
                canvas.drawRect(fx, fy, fx + PixelArtConfig.currentPicture.cellSize, fy + PixelArtConfig.currentPicture.cellSize, cellPaint);
            }
        }
        // Draw marked cells, number labels and painted cells
        for (int i = 0; i < PixelArtConfig.currentPicture.gridSize; i++) {
            for (int j = 0; j < PixelArtConfig.currentPicture.gridSize; j++) {
                Cell cell = PixelArtConfig.currentPicture.cells[i][j];
                // The gray overlay and the label are drawn first; painted cells come last and
                // cover both.
                if (!cell.painted && cell.selected) {
                    fillPaint.setColor(activity.getResources().getColor(R.color.gray));
                    final float fx = cell.centerX - PixelArtConfig.currentPicture.cellSize / 2;
                    final float fy = cell.centerY + PixelArtConfig.gridOffset / scale - PixelArtConfig.currentPicture.cellSize / 2;
                    canvas.drawRect(fx, fy, fx + PixelArtConfig.currentPicture.cellSize, fy + PixelArtConfig.currentPicture.cellSize, fillPaint);
                }
                int number = cell.number;
                if (number != -1) {
                    if (numberAlpha > numberThreshold) {
                        final float w = numberWidths.get(number);
                        final float h = numberHeights.get(cell.number);
                        final float tx = cell.centerX - w / 2;
                        final float ty = cell.centerY + PixelArtConfig.gridOffset / scale - h / 2;
                        canvas.drawText("" + (number + 1), tx, ty, numberPaint);
                    }
                }
                if (cell.painted) {
                    fillPaint.setColor(cell.fillColor);
                    final float fx = cell.centerX - PixelArtConfig.currentPicture.cellSize / 2;
                    final float fy = cell.centerY + PixelArtConfig.gridOffset / scale - PixelArtConfig.currentPicture.cellSize / 2;
                    canvas.drawRect(fx, fy, fx + PixelArtConfig.currentPicture.cellSize, fy + PixelArtConfig.currentPicture.cellSize, fillPaint);
                }
            }
        }
        if (gridAlpha > numberThreshold) {
            // Draws gridSize - 1 inner lines each way, with no outer border; each line spans
            // gridPixelWidth in grid space.
            for (int i = 1; i < PixelArtConfig.currentPicture.gridSize; i++) {
                canvas.drawLine(0, PixelArtConfig.gridOffset / scale + i * PixelArtConfig.currentPicture.cellSize, PixelArtConfig.gridPixelWidth, PixelArtConfig.gridOffset / scale + i * PixelArtConfig.currentPicture.cellSize, gridPaint);
            }
            for (int i = 1; i < PixelArtConfig.currentPicture.gridSize; i++) {
                canvas.drawLine(i * PixelArtConfig.currentPicture.cellSize, PixelArtConfig.gridOffset / scale, i * PixelArtConfig.currentPicture.cellSize, PixelArtConfig.gridOffset / scale + PixelArtConfig.gridPixelWidth, gridPaint);
            }
        }
        // The icons are drawn after restore, so they keep a fixed screen position and size while
        // zooming.
        canvas.restore();
        if (iconAlpha > 0) {
            canvas.drawBitmap(PixelArtConfig.backIcon, PixelArtConfig.hintMargin, PixelArtConfig.hintMargin / 2, bitmapPaint);
            canvas.drawBitmap(PixelArtConfig.doneIcon, PixelArtConfig.screenWidth - PixelArtConfig.hintMargin - PixelArtConfig.hintSize, PixelArtConfig.hintMargin / 2, bitmapPaint);
        }
        // A completed picture redraws the done icon with opaque paint, so it shows even after zoom
        // has faded the icons out.
        if (PixelArtConfig.currentPicture.complete) {
            bitmapPaint.setColor(Color.BLACK);
            canvas.drawBitmap(PixelArtConfig.doneIcon, PixelArtConfig.screenWidth - PixelArtConfig.hintMargin - PixelArtConfig.hintSize, PixelArtConfig.hintMargin / 2, bitmapPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centers the square grid vertically: with canvasHeight 1600 and gridPixelWidth 1080,
        // gridOffset is 260.
        PixelArtConfig.gridOffset = (PixelArtConfig.canvasHeight - PixelArtConfig.gridPixelWidth) / 2;
        touchSlop = PixelArtConfig.screenWidth / 50;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so the pinch state is current before the pan code
        // checks isInProgress.
        scaleDetector.onTouchEvent(event);
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (isOnBackButton(event.getX(), event.getY())) {
                    activity.finishLevel();
                    return false;
                }
                if (isOnDoneButton(event.getX(), event.getY())) {
                    // nextScreen is set before showExitAd; showSavedMode runs directly only when
                    // showExitAd returns false.
                    activity.nextScreen = 2;
                    if(!activity.showExitAd()){
                        activity.showSavedMode();
                    }

                    return false;
                }
                moved = false;
                paintMode = false;
                handler.postDelayed(holdRunnable, holdDelay);
                lastX = event.getX();
                lastY = event.getY();
                downX = lastX;
                downY = lastY;
                downRawX = (int) event.getX();
                downRawY = (int) event.getY();
                activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                final int pointerIndex = event.findPointerIndex(activePointerId);
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);
                // Until the first move out of the slop box around the down point, movement is
                // ignored, so a tap stays a tap.
                if (!moved && Math.abs(downRawX - x) < touchSlop && Math.abs(downRawY - y) < touchSlop) {
                    return false;
                }
                handler.removeCallbacks(holdRunnable);
                moved = true;
                if (paintMode) {
                    paintCell(x, y);
                } else {
                    // Panning is skipped during a pinch, because onScale sets the offsets itself.
                    if (!scaleDetector.isInProgress()) {
                        final float dx = x - lastX;
                        final float dy = y - lastY;
                        offsetX += dx;
                        offsetY += dy;
                        // The clamps keep the scaled screenWidth-wide area covering 0 to
                        // screenWidth: at scale 2 and width 1080, each offset stays between -1080
                        // and 0. Both axes use screenWidth.
                        if (offsetX > 0) {
                            offsetX = 0;
                        }
                        if (offsetX < PixelArtConfig.screenWidth * (1 - scale)) {
                            offsetX = PixelArtConfig.screenWidth * (1 - scale);
                        }
                        if (offsetY > 0) {
                            offsetY = 0;
                        }
                        if (offsetY < PixelArtConfig.screenWidth * (1 - scale)) {
                            offsetY = PixelArtConfig.screenWidth * (1 - scale);
                        }
                        // Removes the centering term that onScale adds back, so the next pinch
                        // continues from this pan.
                        baseOffsetX = offsetX - (1 - scale) * PixelArtConfig.gridPixelWidth / 2;
                        baseOffsetY = offsetY - (1 - scale) * PixelArtConfig.gridPixelWidth / 2;
                        invalidate();
                    }
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(holdRunnable);
                // A press that never left the slop is a tap, and it paints at the press point.
                if (!moved) {
                    paintCell(downX, downY);
                }
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Finds which pointer lifted; if it was the active one, the other of the first two
                // pointers takes over, and lastX and lastY move to it so the pan does not jump.
                final int pointerUpIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerUpIndex);
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerUpIndex == 0 ? 1 : 0;
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
        }
        return true;
    }

    /**
     * onScale multiplies scale by the gesture factor and clamps it, then recomputes the offsets
     * about the grid center and derives every fade alpha from how far scale lies between 1 and
     * maxScale.
     */
    private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            PixelArtView.this.scale *= detector.getScaleFactor();
            PixelArtView.this.scale = Math.max(1.0f, Math.min(PixelArtView.this.scale, PixelArtView.this.maxScale));
            // With gridPixelWidth 1000 and scale 1.5, the term is -250, so pinching an unpanned
            // view shifts the grid left and up by 250 and its center stays still.
            offsetX = baseOffsetX + (1 - scale) * PixelArtConfig.gridPixelWidth / 2;
            offsetY = baseOffsetY + (1 - scale) * PixelArtConfig.gridPixelWidth / 2;
            if (offsetX > 0) {
                offsetX = 0;
            }
            if (offsetX < PixelArtConfig.screenWidth * (1 - scale)) {
                offsetX = PixelArtConfig.screenWidth * (1 - scale);
            }
            if (offsetY > 0) {
                offsetY = 0;
            }
            if (offsetY < PixelArtConfig.screenWidth * (1 - scale)) {
                offsetY = PixelArtConfig.screenWidth * (1 - scale);
            }
            // With f = (scale - 1) / (maxScale - 1), cells fade from 80 and icons from 255, both
            // reaching 0 at f = 0.5. Numbers and grid reach 255 at f = 1 and become visible past
            // about f = 0.39. For maxScale 5 and scale 3, f is 0.5, giving cell and icon alpha 0
            // and number alpha 127.
            cellAlpha = defaultCellAlpha - ((int) (defaultCellAlpha * 2 * (scale - 1) / (maxScale - 1)));
            gridAlpha = (int) (255 * (scale - 1) / (maxScale - 1));
            numberAlpha = (int) (255 * (scale - 1) / (maxScale - 1));
            iconAlpha = 255 - (int) (510 * (scale - 1) / (maxScale - 1));
            if (cellAlpha < 0) cellAlpha = 0;
            if (iconAlpha < 0) iconAlpha = 0;
            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }


}
