/*
 * Draws one completed picture as a grid tile. The shared background bitmap goes at the top-left,
 * then the picture found by the stored position is scaled to 80% of the view and centered over it.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

public class PixelImageView extends ImageView
{
	int pos;
	double scale = 0.80;
	
	public PixelImageView(Context context) 
	{
		super(context);
	}
	
	public void setPosition(int position)
	{
		pos = position;
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		PixelArt item = PixelArtConfig.completedPictures.get(pos);
		// drawProgress runs on every draw, before the picture's bitmap is read.
		item.drawProgress();
		
		canvas.drawBitmap(PixelArtConfig.backgroundBitmap, 0, 0, paint);
		
		Bitmap bitmapOrg = item.bitmap;
		int newWidth, newHeight;
		
		try
		{
			// At a scale of 0.8, a 200-pixel tile gives a 160-pixel picture placed 20 pixels in
			// from each edge.
			newWidth = (int) ((double) getWidth() * scale);
			newHeight = (int) ((double) getHeight() * scale);
		}
		catch (Exception e)
		{
			super.draw(canvas);
			return;
		}
		
		try
		{
			// Any failure while scaling or drawing the picture is ignored, and the view's own
			// drawing still runs after it.
			Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapOrg, newWidth, newHeight, true);
			float canvasX = (getWidth() - bitmapResized.getWidth()) / 2;
			float canvasY = (getHeight() - bitmapResized.getHeight()) / 2;
			
	        canvas.drawBitmap(bitmapResized, canvasX, canvasY, paint);		
		}
		catch (Exception e)
		{
		}
		
		super.draw(canvas);
	}
}
