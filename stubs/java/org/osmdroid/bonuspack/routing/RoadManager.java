/*
 * Stand-in for the osmbonuspack library's RoadManager: only the members MobiFine calls. Base of
 * the classes that compute a Road through way points.
 */
package org.osmdroid.bonuspack.routing;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public abstract class RoadManager {

	public abstract Road getRoad(ArrayList<GeoPoint> waypoints);
}
