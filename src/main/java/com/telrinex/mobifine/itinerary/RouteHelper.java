package com.telrinex.mobifine.itinerary;

import com.telrinex.mobifine.map.PointD;

/**
 * Route Utilitaries to perform operations like rerouting or following route.
 */
public class RouteHelper {

	/** Interval required for GPS read */
	public static final int GPS_INTERVAL_METERS = 20;

	/** 
	 * Return the Hypotenus corresponding to two points. The units of the
	 * return value are the same as the units of the two coordinates of the
	 * two PointD. So, if the two points are geographic coordinates, the return
	 * units is the distance in degrees, not some surface units like meters.
	 * //FIXME : manage different unit
	 * 
	 * @param a first point to consider
	 * @param b second point
	 * @return distance
	 */
	private static double getHypotenusFromPoint(PointD a, PointD b){
		// Plain Euclidean distance in the input units; for degree coordinates this is degrees, not
		// meters.
		return Math.pow(Math.pow(a.getX()-b.getX(),2)+Math.pow(a.getY()-b.getY(),2),0.5);
	}

	/**
	 * Get the distance between a point and its projection on a segment. The
	 * projection position r on the segment is 0 at a and 1 at b. If r is
	 * not strictly between 0 and 1, the point projects outside the segment
	 * (before a or after b) and -1 is returned.
	 * @param a first point to consider
	 * @param b second point
	 * @param c point to project
	 * @return distance from c to its projection, or -1 if outside the segment
	 */
	public static double getProjectionPoint(PointD a, PointD b, PointD c){
		// extract values
		double d = getHypotenusFromPoint(a,b);
		// r is the position of the projection of c along a-b, 0 at a and 1 at b; if a equals b, d
		// is zero and r becomes NaN or infinite, so -1 is returned.
		double r = ((a.getY()-c.getY())*(a.getY()-b.getY()) - (a.getX()-c.getX())*(b.getX()-a.getX()))/(Math.pow(d,2));

		// calculate point
		PointD p = new PointD((a.getX()+((b.getX()-a.getX())*r)),(a.getY()+((b.getY()-a.getY())*r)));

		// Stays -1 when the projection falls on or outside an endpoint.
		double s = -1;

		// Both ends are exclusive, so a point projecting exactly onto a or b also yields -1.
		if ((r<1) & (r>0))
			s =getHypotenusFromPoint(c,p) ;

		return s;
	}

}
