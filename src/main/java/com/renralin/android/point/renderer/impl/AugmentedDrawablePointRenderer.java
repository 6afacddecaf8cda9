/*
 * Draws a point as a white ring whose radius grows as the point's distance shrinks, with the
 * point's name written beneath the ring. The name is drawn twice, black first and then white on
 * top, shifted two pixels so the black copy shows as a shadow.
 */
package com.renralin.android.point.renderer.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Typeface;

import com.renralin.android.orientation.Orientation;
import com.renralin.android.point.Point;
import com.renralin.android.point.renderer.PointRenderer;

public class AugmentedDrawablePointRenderer implements PointRenderer {

	private Bitmap b = null;
	private Paint pText, pBlackLine, pCircle;

	@Override
	public void drawPoint(Point point, Canvas c, Orientation orientation) {

		if (b == null) {
			// White, centred, size-20 sans-serif text paint; the black paint uses the same size,
			// face and alignment so the two copies line up.
			pText = new Paint(Paint.ANTI_ALIAS_FLAG);
			pText.setStyle(Style.STROKE);
			pText.setTextAlign(Align.CENTER);
			pText.setTextSize(20);
			pText.setTypeface(Typeface.SANS_SERIF);
			pText.setColor(Color.WHITE);
			
			pCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
			pCircle.setStyle(Style.STROKE);
			pCircle.setStrokeWidth(4);
			pCircle.setColor(Color.WHITE);

			pBlackLine = new Paint(Paint.ANTI_ALIAS_FLAG);
			pBlackLine.setColor(Color.BLACK);
			pBlackLine.setTextSize(20);
			pBlackLine.setTypeface(Typeface.SANS_SERIF);
			pBlackLine.setTextAlign(Align.CENTER);
		}

		
		// closer points get a bigger circle
		float r = (float) ((10 - point.getDistance())*6);

		// With distance 2 the radius is (10 - 2) * 6 = 48 px; at distance 10 it shrinks to 0.
		c.drawCircle(point.getX(), point.getY(), r , pCircle);
		// breakText counts how many characters of the name fit within 500 px; half that count,
		// e.g. 6 for a 12-character name, is taken off x.
		int i = pText.breakText(point.getName(), true,500, null) / 2;
		// Drawn first, 2 px right and 2 px lower than the white text, so the white copy lands on
		// top; both sit just below the ring's bottom edge.
		c.drawText(point.getName(), point.getX() - i + 2, point.getY() + r + 16, pBlackLine);
		c.drawText(point.getName(), point.getX() - i, point.getY() + r + 14, pText);

	}
}
