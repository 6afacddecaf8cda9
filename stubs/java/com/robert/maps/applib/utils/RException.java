// Stand-in for RMaps' com.robert.maps.applib.utils.RException: only the members MobiFine calls.
package com.robert.maps.applib.utils;

/**
 * Checked error of the map library, thrown when a map source cannot be built.
 */
public class RException extends Exception {
	private static final long serialVersionUID = 1L;

	public RException(final String aMessage) {
		super(aMessage);
	}
}
