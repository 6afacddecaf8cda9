package com.telrinex.mobifine.itinerary;

/**
 * Listener when routes are updated.
 */
public interface MobiFineRouteUpdatesListener{

	/**
	 * Called with the whole new itinerary result after a route change.
	 */
	public void notifyRouteUpdated(ItiResultDTO itiResultDTO);

}
