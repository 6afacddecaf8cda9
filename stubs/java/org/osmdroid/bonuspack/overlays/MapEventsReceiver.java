/*
 * Stand-in for the osmbonuspack library's MapEventsReceiver: only the members MobiFine calls.
 * Told by a MapEventsOverlay where on the map a tap or a long press happened.
 */
package org.osmdroid.bonuspack.overlays;

import org.osmdroid.api.IGeoPoint;

public interface MapEventsReceiver {

	/** @return true if the tap was handled and no other overlay should get it. */
	boolean singleTapUpHelper(IGeoPoint p);

	/** @return true if the press was handled and no other overlay should get it. */
	boolean longPressHelper(IGeoPoint p);
}
