// Stand-in for RMaps' org.andnav.osm.util.TypeConverter: only the members MobiFine calls.
package org.andnav.osm.util;

import android.location.Location;

public class TypeConverter {

	/** The fix's latitude and longitude as micro-degrees, truncated. */
	public static GeoPoint locationToGeoPoint(final Location aLoc) {
		return new GeoPoint((int) (aLoc.getLatitude() * 1E6), (int) (aLoc.getLongitude() * 1E6));
	}
}
