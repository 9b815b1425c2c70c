/*
 * Handles a swatch tap: it reads the position tag, looks up the adapter's color at that position,
 * records the position as selected and passes the color to the activity.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.view.View;

class ColorClickListener implements View.OnClickListener {
	final ColorAdapter outer;
	final CircularTextView view;
	
	ColorClickListener(ColorAdapter a, CircularTextView textView)
	{
		outer = a;
		view = textView;
	}
	
	@Override
	public void onClick(View arg0) {
		int colorPos = (Integer) view.getTag();
		int color = outer.colors.get(colorPos);
		
		PixelArtConfig.selectedNumber = colorPos;
		((MainActivity)outer.context).setColor(color);
	}
}
