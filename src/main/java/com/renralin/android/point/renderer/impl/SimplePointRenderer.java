/*
 * Draws a point as a small soft dot made of five concentric white circles, from radius 5 down to
 * radius 1. Each circle has its own alpha, and because they overlap, the layers build up
 * brightness toward the centre.
 */
package com.renralin.android.point.renderer.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.renralin.android.orientation.Orientation;
import com.renralin.android.point.Point;
import com.renralin.android.point.renderer.PointRenderer;

public class SimplePointRenderer implements PointRenderer {

	private static Bitmap b = null;

	@Override
	public void drawPoint(Point point, Canvas c, Orientation orientation) {

		if (b == null) {
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			// ANDing white with the mask keeps white's colour bytes and replaces the alpha byte,
			// here with 0x44.
			p.setColor(Color.WHITE & 0x44FFFFFF);
			c.drawCircle(point.getX(), point.getY(), 5, p);
			p.setColor(Color.WHITE & 0x33FFFFFF);
			c.drawCircle(point.getX(), point.getY(), 4, p);
			p.setColor(Color.WHITE & 0x66FFFFFF);
			c.drawCircle(point.getX(), point.getY(), 3, p);
			p.setColor(Color.WHITE & 0x99FFFFFF);
			c.drawCircle(point.getX(), point.getY(), 2, p);
			p.setColor(Color.WHITE);
			c.drawCircle(point.getX(), point.getY(), 1, p);
		}

	}
}
