/*
 * Draws a finished picture's cells under a row of icons, and turns presses on those icons into
 * MainActivity calls. Both onDraw and renderBitmap read the grid from
 * PixelArtConfig.currentPicture and paint it in two passes: faded base colors first, then the
 * painted cells on top. renderBitmap draws into a fresh bitmap, with no vertical offset and no
 * icons. The hit tests use the same PixelArtConfig layout values as the icon drawing, and each
 * press is checked against back, left and right in that order.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ControlBarView extends View {
    /**
     * These paints are reused for every shape: gridPaint takes each cell's faded base color,
     * filledPaint takes each fill color, and buttonPaint draws the icons.
     */
    public Paint gridPaint, filledPaint, buttonPaint;

    /**
     * Alpha (0 to 255) forced onto every base color, so unpainted cells show only a pale hint of
     * their target color.
     */
    private int cellAlpha = 80;

    MainActivity activity;

    public ControlBarView(Context context) {
        super(context);
        // The cast throws ClassCastException unless the view is built with a MainActivity context.
        activity = (MainActivity) context;
        initPaints();
    }

    private void initPaints() {

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);

        filledPaint = new Paint();
        filledPaint.setAntiAlias(true);

        buttonPaint = new Paint();
        buttonPaint.setAntiAlias(true);
    }
    /**
     * Returns a new square ARGB_8888 bitmap whose side is the view's width. It is erased to white
     * so the faded cells blend against white rather than transparency. Cells sit at their own
     * centers with no gridOffsetY, so the grid starts at the top edge, and anything past the
     * bitmap is clipped.
     */
    public Bitmap renderBitmap(){
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getWidth(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < PixelArtConfig.currentPicture.gridSize; i++) {
            for (int j = 0; j < PixelArtConfig.currentPicture.gridSize; j++) {
                final Cell cell = PixelArtConfig.currentPicture.cells[i][j];
                // Keeps the RGB and replaces the alpha: with cellAlpha 80 (0x50), a base color
                // 0xFF336699 becomes 0x50336699.
                gridPaint.setColor((cell.baseColor & 0x00ffffff) | (cellAlpha << 24));
                final float fx = cell.centerX - PixelArtConfig.currentPicture.cellSize / 2;
                final float fy = cell.centerY - PixelArtConfig.currentPicture.cellSize / 2;
                canvas.drawRect(fx, fy, fx + PixelArtConfig.currentPicture.cellSize, fy + PixelArtConfig.currentPicture.cellSize, gridPaint);
            }
        }
        // A second pass so painted cells cover the faded layer; fillColor is drawn with its own
        // alpha.
        for (int i = 0; i < PixelArtConfig.currentPicture.gridSize; i++) {
            for (int j = 0; j < PixelArtConfig.currentPicture.gridSize; j++) {
                final Cell cell = PixelArtConfig.currentPicture.cells[i][j];
                if (cell.painted) {
                    filledPaint.setColor(cell.fillColor);
                    final float fx = cell.centerX - PixelArtConfig.currentPicture.cellSize / 2;
                    final float fy = cell.centerY - PixelArtConfig.currentPicture.cellSize / 2;
                    canvas.drawRect(fx, fy, fx + PixelArtConfig.currentPicture.cellSize, fy + PixelArtConfig.currentPicture.cellSize, filledPaint);
                }
            }
        }
        return  bitmap;
    }

    /**
     * True when the point lies strictly inside the square from hintMargin to hintMargin + hintSize
     * on both axes; points on an edge count as outside.
     */
    public boolean isOnBackButton(float x, float y) {
        if (x > PixelArtConfig.hintMargin
                && x < PixelArtConfig.hintMargin + PixelArtConfig.hintSize && y > PixelArtConfig.hintMargin
                && y < PixelArtConfig.hintMargin + PixelArtConfig.hintSize)
               {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The right icon sits in the third slot of the row: with buttonsStartX 100, buttonSize 150 and
     * buttonSpacing 50, its box runs from x 500 to 650.
     */
    public boolean isOnRightButton(float x, float y) {
        if (x > PixelArtConfig.buttonsStartX + 2 * (PixelArtConfig.buttonSize + PixelArtConfig.buttonSpacing)
                && x < PixelArtConfig.buttonsStartX + 2 * (PixelArtConfig.buttonSize + PixelArtConfig.buttonSpacing) + PixelArtConfig.buttonSize && y > PixelArtConfig.buttonsY
                && y < PixelArtConfig.buttonsY + PixelArtConfig.buttonSize){
            return true;
        } else {
            return false;
        }
    }

    /**
     * The left icon takes the first slot, from buttonsStartX across buttonSize, on the row that
     * starts at buttonsY.
     */
    public boolean isOnLeftButton(float x, float y) {
        if (x > PixelArtConfig.buttonsStartX && x < PixelArtConfig.buttonsStartX + PixelArtConfig.buttonSize
                && y > PixelArtConfig.buttonsY && y < PixelArtConfig.buttonsY + PixelArtConfig.buttonSize) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < PixelArtConfig.currentPicture.gridSize; i++) {
            for (int j = 0; j < PixelArtConfig.currentPicture.gridSize; j++) {
                final Cell cell = PixelArtConfig.currentPicture.cells[i][j];
                gridPaint.setColor((cell.baseColor & 0x00ffffff) | (cellAlpha << 24));
                final float fx = cell.centerX - PixelArtConfig.currentPicture.cellSize / 2;
                // Unlike renderBitmap, cells here are shifted down by gridOffsetY on screen.
                final float fy = cell.centerY + PixelArtConfig.gridOffsetY - PixelArtConfig.currentPicture.cellSize / 2;
                canvas.drawRect(fx, fy, fx + PixelArtConfig.currentPicture.cellSize, fy + PixelArtConfig.currentPicture.cellSize, gridPaint);
            }
        }
        for (int i = 0; i < PixelArtConfig.currentPicture.gridSize; i++) {
            for (int j = 0; j < PixelArtConfig.currentPicture.gridSize; j++) {
                final Cell cell = PixelArtConfig.currentPicture.cells[i][j];
                if (cell.painted) {
                    filledPaint.setColor(cell.fillColor);
                    final float fx = cell.centerX - PixelArtConfig.currentPicture.cellSize / 2;
                    final float fy = cell.centerY + PixelArtConfig.gridOffsetY - PixelArtConfig.currentPicture.cellSize / 2;
                    canvas.drawRect(fx, fy, fx + PixelArtConfig.currentPicture.cellSize, fy + PixelArtConfig.currentPicture.cellSize, filledPaint);
                }
            }
        }
        // The icons are drawn after both cell passes so they stay on top; the back icon's top edge
        // is at hintMargin / 2.
        canvas.drawBitmap(PixelArtConfig.backIcon, PixelArtConfig.hintMargin, PixelArtConfig.hintMargin / 2, buttonPaint);

        canvas.drawBitmap(PixelArtConfig.buttonIconLeft, PixelArtConfig.buttonsStartX, PixelArtConfig.buttonsY, buttonPaint);
        canvas.drawBitmap(PixelArtConfig.buttonIconRight, PixelArtConfig.buttonsStartX + 2 * (PixelArtConfig.buttonSize + PixelArtConfig.buttonSpacing), PixelArtConfig.buttonsY, buttonPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
        // Only the first press of a gesture acts; moves and releases fall through.
        if (actionMask == MotionEvent.ACTION_DOWN) {
            if (isOnBackButton(event.getX(), event.getY())) {
                activity.showPaintingMode();
                // Returning false after acting declines the rest of this gesture, so the view gets
                // no further events for it.
                return false;
            }
            if (isOnLeftButton(event.getX(), event.getY())) {
                activity.shareImage();
                return false;
            }
            if (isOnRightButton(event.getX(), event.getY())) {
                activity.saveDrawing();
                return false;
            }
        }
        // Returning true keeps later events of the gesture coming to the view, which then ignores
        // them.
        return true;
    }
}
