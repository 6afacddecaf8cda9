/*
 * Declares the single call that fetches the user's current location result.
 */
package com.telrinex.mobifine.rest.ws.user_location;

public interface WS_YL_UserLocation
{
	public Yl_UserLocationResult getUserLocation() throws Exception;
}
