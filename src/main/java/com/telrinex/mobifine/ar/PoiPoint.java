package com.telrinex.mobifine.ar;

import android.location.Location;

import com.renralin.android.point.impl.SimplePoint;
import com.renralin.android.point.renderer.PointRenderer;

/**
 * Map marker that carries an arbitrary related object and remembers the index it was created with,
 * so a touched point can be traced back to its source list entry.
 */
public class PoiPoint extends SimplePoint {

	private Object relatedObject;
	private int positionInArray;
	
	/**
	 * Constructor
	 * @param position simple point identifier, also kept as the position in the array
	 * @param location simple point location
	 * @param renderer simple point renderer
	 * @param text simple point text
	 * @param related object related to this point
	 */
	public PoiPoint(int position, Location location, PointRenderer renderer,
			String text, Object related) {
		super(position, location, renderer, text);
		relatedObject = related;
		// The same value passed to the parent as identifier is stored again here; both stay equal
		// unless the parent changes its own copy.
		positionInArray = position;
	}

	/**
	 * Get the object related to this point
	 */
	public Object getRelatedObject() {
		return relatedObject;
	}
	
	public int getPositionInArray() {
		return positionInArray;
	}

}
