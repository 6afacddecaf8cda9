package com.telrinex.mobifine.map.view;

/**
 * A class aim to listen move detection on maps
 * 
 */
public interface IMoveListener {

	/**
	 * Called when a move is detected on the map.
	 */
	public void onMoveDetected();

	/**
	 * Called when a zoom is detected on the map.
	 */
	public void onZoomDetected();

}
