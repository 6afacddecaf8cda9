/*
 * Base of the views that show Points around the user. It keeps the points, the user's position,
 * the orientation and the distance cutoff in metres. Before drawing, and before a press is looked
 * up, each point gets its distance on a 0..10 scale of the cutoff (10 = the cutoff, the scale
 * AugmentedDrawablePointRenderer expects), its screen position from the subclass's projection and
 * its drawn flag: drawn when it lies within the cutoff and the projection puts it on the view.
 * Drawn points are painted by their own renderers. A press within 30 dp of a drawn point goes to
 * the OnPointPressedListener; the nearest point wins. Until the first sensor reading the
 * orientation is all zeros (looking north, level).
 */
package com.renralin.android.ui;

import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renralin.android.math3d.Vector2;
import com.renralin.android.orientation.Orientation;
import com.renralin.android.point.Point;

public abstract class RenralinView extends View {

	public interface OnPointPressedListener {
		void onPointPressed(Point point);
	}

	protected List<Point> points;
	protected Location position;
	protected Orientation orientation = new Orientation(0, 0, 0);
	protected int maxDistance;
	private OnPointPressedListener onPointPressedListener;
	private final Vector2 screen = new Vector2();

	public RenralinView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPoints(List<Point> points) {
		this.points = points;
		invalidate();
	}

	public void setPosition(Location position) {
		this.position = position;
		invalidate();
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
		invalidate();
	}

	public void setMaxDistance(int maxDistance) {
		this.maxDistance = maxDistance;
		invalidate();
	}

	public void setOnPointPressedListener(OnPointPressedListener listener) {
		this.onPointPressedListener = listener;
	}

	/**
	 * Puts the point's screen position into screen and returns whether it lies on the view.
	 * bearing is the direction of the point seen from the user, in degrees relative to the
	 * azimuth (-180..180, positive to the right).
	 */
	protected abstract boolean project(Point point, double bearing, Vector2 screen);

	/**
	 * Sets distance, screen position and drawn flag of every point. Without a position (no fix
	 * yet) the points keep what they had.
	 */
	private void placePoints() {
		if (points == null || position == null) {
			return;
		}
		for (Point point : points) {
			double metres = position.distanceTo(point.getLocation());
			point.setDistance(metres * 10 / maxDistance);
			double bearing = position.bearingTo(point.getLocation()) - orientation.getAzimuth();
			bearing = (bearing % 360 + 540) % 360 - 180;
			boolean onView = project(point, bearing, screen);
			point.setX((float) screen.x);
			point.setY((float) screen.y);
			point.setDrawn(onView && metres <= maxDistance);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		placePoints();
		if (points == null || position == null) {
			return;
		}
		for (Point point : points) {
			if (point.isDrawn()) {
				point.getRenderer().drawPoint(point, canvas, orientation);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN || onPointPressedListener == null) {
			return super.onTouchEvent(event);
		}
		placePoints();
		if (points == null || position == null) {
			return super.onTouchEvent(event);
		}
		float radius = 30 * getResources().getDisplayMetrics().density;
		Point pressed = null;
		double best = radius * radius;
		for (Point point : points) {
			if (point.isDrawn()) {
				double dx = point.getX() - event.getX(), dy = point.getY() - event.getY();
				if (dx * dx + dy * dy <= best) {
					best = dx * dx + dy * dy;
					pressed = point;
				}
			}
		}
		if (pressed == null) {
			return super.onTouchEvent(event);
		}
		onPointPressedListener.onPointPressed(pressed);
		return true;
	}
}
