/*
 * Stand-in for the osmbonuspack library's RoadNode: only the members MobiFine calls. One step
 * of a road: where it is and what to do there.
 */
package org.osmdroid.bonuspack.routing;

import java.io.Serializable;

import org.osmdroid.util.GeoPoint;

public class RoadNode implements Serializable {

	private static final long serialVersionUID = 1L;

	public GeoPoint mLocation;
	/** Length in km. */
	public double mLength;
	/** Duration in seconds. */
	public double mDuration;
	public int mManeuverType;
	public String mInstructions;
}
