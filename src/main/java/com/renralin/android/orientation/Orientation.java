/*
 * One reading of the device orientation, in degrees: the azimuth (heading from north, clockwise,
 * 0..360), the pitch (positive when the viewing axis tilts toward the ground) and the roll
 * (rotation around the viewing axis).
 */
package com.renralin.android.orientation;

public class Orientation {

	private final float azimuth, pitch, roll;

	public Orientation(float azimuth, float pitch, float roll) {
		this.azimuth = azimuth;
		this.pitch = pitch;
		this.roll = roll;
	}

	public float getAzimuth() {
		return azimuth;
	}

	public float getPitch() {
		return pitch;
	}

	public float getRoll() {
		return roll;
	}
}
