package com.telrinex.mobifine.map.view;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Something drawn over the tiles of a TileView: a route, pins, the position, a second map...
 * Overlays are drawn in the order of MapView.getOverlays(), in the map's rotated frame.
 */
public abstract class TileViewOverlay {

	/**
	 * Draws the overlay; positions come from tileView.toPixels.
	 */
	public abstract void onDraw(Canvas c, TileView tileView);

	/**
	 * A touch on the map, offered to the top overlay first.
	 * @return true when the overlay used it, so the map does not pan
	 */
	public boolean onTouchEvent(MotionEvent event, TileView tileView) {
		return false;
	}

	/**
	 * Releases what the overlay holds; the overlay is not drawn afterwards.
	 */
	public void Free() {
	}
}
