package com.telrinex.mobifine.map;

/**
 * Immutable planar point, for example a Lambert projection in metres.
 */
public class PointD {

	private final double x;
	private final double y;

	public PointD(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
