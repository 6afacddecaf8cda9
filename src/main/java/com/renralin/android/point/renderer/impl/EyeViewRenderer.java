/*
 * Draws a point of the camera overlay as a drawable centred on the point's screen position, the
 * second drawable when the point is selected. The drawable shrinks with the distance: full size at
 * distance 0, half size at 10 (the cutoff). The point's name is written beneath it, white over a
 * black copy shifted two pixels, as AugmentedDrawablePointRenderer does.
 */
package com.renralin.android.point.renderer.impl;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.renralin.android.orientation.Orientation;
import com.renralin.android.point.Point;
import com.renralin.android.point.renderer.PointRenderer;

public class EyeViewRenderer implements PointRenderer {

	private final Drawable normal, selected;
	private final Paint pText, pShadow;

	public EyeViewRenderer(Resources res, int normalDrawable, int selectedDrawable) {
		normal = res.getDrawable(normalDrawable);
		selected = res.getDrawable(selectedDrawable);

		pText = new Paint(Paint.ANTI_ALIAS_FLAG);
		pText.setTextAlign(Align.CENTER);
		pText.setTextSize(20);
		pText.setTypeface(Typeface.SANS_SERIF);
		pText.setColor(Color.WHITE);

		pShadow = new Paint(pText);
		pShadow.setColor(Color.BLACK);
	}

	@Override
	public void drawPoint(Point point, Canvas c, Orientation orientation) {
		Drawable d = point.isSelected() ? selected : normal;
		float scale = (float) (1 - point.getDistance() / 20);
		// A drawable without its own size (a colour, a shape) is drawn 32 px wide and high.
		int w = (int) ((d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 32) * scale);
		int h = (int) ((d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 32) * scale);
		int left = (int) point.getX() - w / 2;
		int top = (int) point.getY() - h / 2;
		d.setBounds(left, top, left + w, top + h);
		d.draw(c);

		if (point.getName() != null) {
			c.drawText(point.getName(), point.getX() + 2, top + h + 22, pShadow);
			c.drawText(point.getName(), point.getX(), top + h + 20, pText);
		}
	}
}
