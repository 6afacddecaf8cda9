/*
 * A round radar centred on the user, as large as the view's shorter side allows. The direction
 * the phone faces is up; a point lies at its bearing relative to the azimuth, its distance from
 * the centre in proportion to the cutoff (the cutoff at the rim). The rotable background turns
 * against the azimuth, so an image drawn pointing up keeps pointing north.
 */
package com.renralin.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.renralin.android.math3d.Vector2;
import com.renralin.android.point.Point;

public class RadarView extends RenralinView {

	private Drawable rotableBackground;

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRotableBackground(int drawable) {
		rotableBackground = getResources().getDrawable(drawable);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (rotableBackground != null) {
			int cx = getWidth() / 2, cy = getHeight() / 2;
			int r = Math.min(cx, cy);
			canvas.save();
			canvas.rotate(-orientation.getAzimuth(), cx, cy);
			rotableBackground.setBounds(cx - r, cy - r, cx + r, cy + r);
			rotableBackground.draw(canvas);
			canvas.restore();
		}
		super.onDraw(canvas);
	}

	@Override
	protected boolean project(Point point, double bearing, Vector2 screen) {
		int cx = getWidth() / 2, cy = getHeight() / 2;
		// getDistance is 10 at the cutoff, which lies on the rim.
		double r = Math.min(cx, cy) * point.getDistance() / 10;
		double a = Math.toRadians(bearing);
		screen.x = cx + r * Math.sin(a);
		screen.y = cy - r * Math.cos(a);
		return true;
	}
}
