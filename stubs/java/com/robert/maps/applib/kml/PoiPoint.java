// Stand-in for RMaps' com.robert.maps.applib.kml.PoiPoint: only the members MobiFine calls.
package com.robert.maps.applib.kml;

import org.andnav.osm.util.GeoPoint;

/**
 * A point shown on the map with an icon (a drawable resource id).
 */
public class PoiPoint {
	public final String Title;
	public final String Descr;
	public final GeoPoint GeoPoint;
	public final int IconId;

	public PoiPoint(final String aTitle, final String aDescr, final GeoPoint aGeoPoint, final int aIconId) {
		this.Title = aTitle;
		this.Descr = aDescr;
		this.GeoPoint = aGeoPoint;
		this.IconId = aIconId;
	}
}
