/*
 * The overlay of the camera preview. A point straight ahead (its bearing equal to the azimuth) is
 * at the middle of the width, and the horizon sits at the middle of the height when the pitch is
 * 0; the view spans the camera's angles of view, 45 degrees across the short side of the phone and
 * 60 along the long side, so the phone rotation from the display decides which one is the width.
 * Points beside the field of view or beyond the distance cutoff are not drawn.
 */
package com.renralin.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;

import com.renralin.android.math3d.Vector2;
import com.renralin.android.point.Point;

public class EyeView extends RenralinView {

	private static final float SHORT_SIDE_ANGLE = 45, LONG_SIDE_ANGLE = 60;

	private int phoneRotation;

	public EyeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The display rotation, Surface.ROTATION_0 to ROTATION_270.
	 */
	public void setPhoneRotation(int phoneRotation) {
		this.phoneRotation = phoneRotation;
		invalidate();
	}

	@Override
	protected boolean project(Point point, double bearing, Vector2 screen) {
		boolean landscape = phoneRotation == Surface.ROTATION_90
				|| phoneRotation == Surface.ROTATION_270;
		float widthAngle = landscape ? LONG_SIDE_ANGLE : SHORT_SIDE_ANGLE;
		float heightAngle = landscape ? SHORT_SIDE_ANGLE : LONG_SIDE_ANGLE;
		int w = getWidth(), h = getHeight();
		screen.x = w / 2 + bearing * w / widthAngle;
		// Tilting the camera down (positive pitch) lifts the horizon on screen.
		screen.y = h / 2 - orientation.getPitch() * h / heightAngle;
		return Math.abs(bearing) <= widthAngle / 2 && screen.y >= 0 && screen.y <= h;
	}
}
