/*
 * A plain Point: it keeps every property it is given. The views set the screen position, the
 * distance and the drawn flag each time they draw; the selection stays with the caller.
 */
package com.renralin.android.point.impl;

import android.location.Location;

import com.renralin.android.point.Point;
import com.renralin.android.point.renderer.PointRenderer;

/**
 * Holds one place for the augmented views: RenralinView reads its location to measure and aim at
 * it, writes back the placement on every draw and press, and hands it to its renderer, which reads
 * the name, selection and scaled distance.
 */
public class SimplePoint implements Point {

	private float x, y;
	/**
	 * On a 0..10 scale of the cutoff, not metres: 500 m with a 1000 m cutoff gives 5, which
	 * EyeViewRenderer draws at 1 - 5/20 = 0.75 size.
	 */
	private double distance;
	private int id;
	private String name;
	/**
	 * drawn decides both whether the point is painted and whether a press can pick it.
	 */
	private boolean selected, drawn;
	/**
	 * onDraw calls the renderer of every drawn point without a null check.
	 */
	private PointRenderer renderer;
	private Location location;

	public SimplePoint(int id, Location location, PointRenderer renderer, String name) {
		this.id = id;
		this.location = location;
		this.renderer = renderer;
		this.name = name;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isDrawn() {
		return drawn;
	}

	public void setDrawn(boolean drawn) {
		this.drawn = drawn;
	}

	public PointRenderer getRenderer() {
		return renderer;
	}

	public void setRenderer(PointRenderer renderer) {
		this.renderer = renderer;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
