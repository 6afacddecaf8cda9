/*
 * Draws a translucent blue disc with a darker outline around a point, sized in metres at the map's
 * current scale. CustomMyLocationNewOverlay feeds it each fix through setAccuracy and setLocation,
 * and draw reads those fields on every frame.
 */
package com.telrinex.mobifine.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Draws the circle of the position's accuracy on an osmdroid map.
 */
public class MyAccuracyOverlay extends Overlay {

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Point point = new Point();
	private boolean showAccuracy = false;
	/** Radius in metres. */
	private int accuracy = 0;
	private GeoPoint location;

	public MyAccuracyOverlay(Context ctx) {
		super(ctx);
		fillPaint.setColor(Color.argb(40, 0, 90, 255));
		borderPaint.setColor(Color.argb(140, 0, 90, 255));
		borderPaint.setStyle(Paint.Style.STROKE);
		// Scaled by the overlay's mScale so the outline keeps a similar width across screen
		// densities.
		borderPaint.setStrokeWidth(2 * mScale);
	}

	public void setShowAccuracy(boolean showAccuracy) {
		this.showAccuracy = showAccuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public void setLocation(GeoPoint location) {
		this.location = location;
	}

	@Override
	protected void draw(Canvas c, MapView mapView, boolean shadow) {
		// The shadow pass is skipped so the circle is drawn once per frame.
		if (shadow || !showAccuracy || location == null || accuracy <= 0) {
			return;
		}
		mapView.getProjection().toPixels(location, point);
		// Metres become pixels through the ground resolution at this latitude and zoom; for
		// example, 50 m at 2.5 m per pixel gives a 20 px radius.
		final float radius = (float) (accuracy / TileSystem.GroundResolution(location.getLatitude(), mapView.getZoomLevel()));
		c.drawCircle(point.x, point.y, radius, fillPaint);
		c.drawCircle(point.x, point.y, radius, borderPaint);
	}
}
