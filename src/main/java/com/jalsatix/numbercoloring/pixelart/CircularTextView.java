package com.jalsatix.numbercoloring.pixelart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A palette swatch: its text over a filled circle of the colour given to setSolidColor.
 */
public class CircularTextView extends TextView {
	Context context;
	final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setSolidColor(int color) {
		circlePaint.setColor(color);
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		// The circle is drawn first, so super.draw puts the text over it. Its radius is half the
		// shorter side, so it fits inside a view that is not square.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, circlePaint);
		super.draw(canvas);
	}
}
