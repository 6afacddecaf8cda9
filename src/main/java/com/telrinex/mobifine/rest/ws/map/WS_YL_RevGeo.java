/*
 * Declares the reverse-geocoding call from coordinates that RestWsRevGeoStub implements.
 */
package com.telrinex.mobifine.rest.ws.map;

public interface WS_YL_RevGeo {
	public Yl_RevGeoResult getGeoCodePos(double latitude, double longitude)throws Exception;
}
