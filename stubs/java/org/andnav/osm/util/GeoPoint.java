// Stand-in for RMaps' org.andnav.osm.util.GeoPoint: only the members MobiFine calls.
package org.andnav.osm.util;

/**
 * A point on the earth in micro-degrees (degrees times one million).
 */
public class GeoPoint {
	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(final int aLatitudeE6, final int aLongitudeE6) {
		this.mLatitudeE6 = aLatitudeE6;
		this.mLongitudeE6 = aLongitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
