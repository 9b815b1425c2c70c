/*
 * Draws one picture tile: a shared background, the picture's bitmap scaled and centered, then
 * corner badges chosen by the picture's fields. setPosition picks which entry of
 * PixelArtConfig.pictures the tile shows, and draw reads that entry again on every redraw.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

public class PictureCellView extends ImageView {
    /**
     * Fraction of each view side that the image covers: a 200 by 200 view gets a 160 by 160 image
     * inset 20 pixels on every side.
     */
    double scaleRatio = 0.8;

    int pictureIndex;

    public PictureCellView(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            PixelArt pixelArt = PixelArtConfig.pictures.get(pictureIndex);
            pixelArt.drawProgress();
            canvas.drawBitmap(PixelArtConfig.backgroundBitmap, 0, 0, paint);

            Bitmap b = pixelArt.bitmap;
        // Scaling in a zero-sized view, such as one drawn before layout, throws. The exception is
        // swallowed so the badges still draw.
        try {
            int width = (int) ((double) getWidth() * scaleRatio);
            int height = (int) ((double) getHeight() * scaleRatio);
            b = Bitmap.createScaledBitmap(b, width, height,
                    true);
            canvas.drawBitmap(b, (getWidth() - b.getWidth()) / 2, (getHeight() - b.getHeight()) / 2, paint);
        } catch (Exception e) {
        }

        // Kind 1 and kind 2 get different bottom-right markers; any other kind gets none.
        if (pixelArt.kind == 1) {
            canvas.drawBitmap(PixelArtConfig.markerBitmapB, getWidth() - (PixelArtConfig.badgeWidth + PixelArtConfig.iconPadding), getHeight() - (PixelArtConfig.badgeHeight + PixelArtConfig.iconPadding), paint);
        } else if (pixelArt.kind == 2) {
            canvas.drawBitmap(PixelArtConfig.markerBitmapA, getWidth() - (PixelArtConfig.badgeWidth + PixelArtConfig.iconPadding), getHeight() - (PixelArtConfig.badgeHeight + PixelArtConfig.iconPadding), paint);
        }
        if (pixelArt.isNew) {
            canvas.drawBitmap(PixelArtConfig.newBadge, getWidth() - (PixelArtConfig.badgeWidth + PixelArtConfig.iconPadding), PixelArtConfig.iconPadding, paint);
        }
        // super.draw runs last, so any ImageView drawable lands on top of this content.
        super.draw(canvas);
    }

    public void setPosition(int i) {
        pictureIndex = i;
    }

}
