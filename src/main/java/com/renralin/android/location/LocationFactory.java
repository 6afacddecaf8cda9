/*
 * Builds android.location.Location objects for places that are known only by their coordinates,
 * such as the points of interest shown in the augmented views.
 */
package com.renralin.android.location;

import android.location.Location;

public class LocationFactory {

	/**
	 * Returns a Location at the given latitude and longitude, in degrees; the provider name is
	 * empty because the place does not come from a location provider.
	 */
	public static Location createLocation(double latitude, double longitude) {
		Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}
}
