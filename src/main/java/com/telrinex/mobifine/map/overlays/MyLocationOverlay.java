/*
 * Draws the last Location given to setLocation as a blue dot with a white ring, of fixed screen
 * size. When the fix carries an accuracy, a translucent circle of that radius, converted to pixels
 * at the map's current scale, is drawn beneath the dot.
 */
package com.telrinex.mobifine.map.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.telrinex.mobifine.map.view.TileView;
import com.telrinex.mobifine.map.view.TileViewOverlay;

/**
 * Draws the current position: a dot inside the circle of the fix's accuracy.
 */
public class MyLocationOverlay extends TileViewOverlay {

	private Location mLocation;
	private final Paint mAccuracyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDotRadius;
	private final Point mPoint = new Point();

	public MyLocationOverlay(Context ctx) {
		final float density = ctx.getResources().getDisplayMetrics().density;
		// Dot radius is 7 density-independent pixels, for example 14 px at density 2.
		mDotRadius = 7 * density;
		mAccuracyPaint.setColor(Color.argb(48, 0, 90, 255));
		mDotPaint.setColor(Color.rgb(0, 90, 255));
		mRingPaint.setColor(Color.WHITE);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(2 * density);
	}

	/** The position to show; the map is redrawn by its owner. */
	public void setLocation(Location loc) {
		mLocation = loc;
	}

	@Override
	public void onDraw(Canvas c, TileView tileView) {
		// The field is read once, so a setLocation call during drawing cannot change it between
		// the null check and its use.
		final Location loc = mLocation;
		if (loc == null) {
			return;
		}
		tileView.toPixels(loc.getLatitude(), loc.getLongitude(), mPoint);
		if (loc.hasAccuracy()) {
			final float radius = (float) (loc.getAccuracy() / tileView.getMetersPerPixel(loc.getLatitude()));
			// The circle is skipped when the dot would cover it; for example, 30 m at 5 m per
			// pixel gives 6 px, under a 7 px dot at density 1.
			if (radius > mDotRadius) {
				c.drawCircle(mPoint.x, mPoint.y, radius, mAccuracyPaint);
			}
		}
		c.drawCircle(mPoint.x, mPoint.y, mDotRadius, mDotPaint);
		// The same radius with the stroke paint outlines the filled dot in white.
		c.drawCircle(mPoint.x, mPoint.y, mDotRadius, mRingPaint);
	}
}
