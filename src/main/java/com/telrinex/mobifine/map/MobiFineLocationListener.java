package com.telrinex.mobifine.map;

import android.location.Location;

import com.telrinex.mobifine.rest.ws.map.Localisation;

/**
 * Listener of Mobifine Location Updates.
 */
public interface MobiFineLocationListener {
	
	/**
	 * Call on web service location is updated.
	 * @param localisation the location update location
	 */
	public void onMobiFineLocationUpdated(Localisation localisation);
	
	/**
	 * Call on GPS Location updates on location service of phone.
	 * @param location the raw gps location
	 */
	public void onMobiFineLocationChanged(Location location);

}
