package com.telrinex.mobifine.map;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan;
import static java.lang.Math.cos;
import static java.lang.Math.exp;
import static java.lang.Math.log;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.tan;

/**
 * Object to help us perform Lambert conformal conic projection.
 */
public class Lambert {

	/** coordinate to perform calculus */
	double mLatitude, mLongitude, mLat0, mLat1, mLat2, mLong0, mX, mY, mN, mX0,
			mY0, mC;

	/** constant to perform calculus */
	double mA = 6378249.145, mB = 6356514.869, mF = 0.003407561378699334, mE = pow(
			mF * (2 - mF), 0.5);

	/**
	 * Isometric latitude
	 * 
	 * @param latitude
	 *            latitude in radians
	 * 
	 * @return isometric latitude
	 */
	private double latitudeIso(double latitude) {
		// Isometric latitude on the ellipsoid of eccentricity mE.
		return log(tan(PI / 4 + latitude / 2)
				* pow(

				((1 - mE * sin(latitude)) / (1 + mE * sin(latitude))), mE / 2));
	}

	public double getX() {
		return mX;
	}

	public double getY() {
		return mY;
	}

	public double getLat() {
		return mLatitude;
	}

	public double getLong() {
		return mLongitude;
	}

	private double getLatFromLatIso(double isoLatitude) {
		// initialisation : float
		double L0 = 2 * atan(exp(isoLatitude)) - PI / 2, temp;
		// Fixed-point iteration from the spherical guess until steps fall below 1e-11 radians.
		do {
			temp = L0;
			L0 = 2 * atan(exp(isoLatitude)
					* pow(((1 + mE * sin(L0)) / (1 - mE * sin(L0))), mE / 2))
					- PI / 2;
		} while (abs(L0 - temp) > pow(10, -11));
		return L0;

	}

	/**
	 * Radius of curvature in the prime vertical at the given latitude.
	 */
	private double grandeNormale(double latitude) {
		return mA
				/ (pow(1 - pow(mE * sin(latitude), 2), 0.5));
	}

	/**
	 * This method is used to calculate the parameter for Lambert conversion type from logitude and latitude to x and y
	 * 
	 * @return
	 */
	private PointD paramProjec() {
		double L0 = latitudeIso(mLat0);
		double N1 = grandeNormale(mLat1);
		double L1 = latitudeIso(mLat1);
		double N2 = grandeNormale(mLat2);
		double L2 = latitudeIso(mLat2);
		// Cone constant from the two standard parallels mLat1 and mLat2.
		mN = (log((cos(mLat2) * N2) / (cos(mLat1) * N1)) / (L1 - L2));
		mC = ((cos(mLat1) * N1 * exp(mN * L1)) / mN);
		double x = mX0;
		// y of the projection pole, from the origin latitude mLat0.
		double y = mY0 + mC * exp(mN * L0);
		return new PointD(x, y);

	}

	/**
	 * This method is used for Lambert conversion type from logitude and latitude to x and y
	 * 
	 * @param latitude
	 *            the latitude values in double
	 * @param longitude
	 *            the longitude values in double
	 * @return a point with x and y coordinate of point in double values
	 */
	public PointD getXY(double latitude, double longitude) {
		try {
			mLatitude = Math.toRadians(latitude);
			mLongitude = Math.toRadians(longitude);
			// Constants are reset on every call, so the object keeps no projection settings
			// between calls.
			initialiseConst(mLatitude);
			PointD pointProj = paramProjec();
			double LatIso = latitudeIso(mLatitude);
			mX = pointProj.getX() + mC
					* (Math.exp(-mN * LatIso) * Math.sin(mN * (mLongitude - mLong0)));
			// The fixed offset of -7400000 is added here and removed again in getLatLong.
			mY = -7400000 + pointProj.getY() - mC * (Math
					.exp(-mN * LatIso) * Math.cos(mN * (mLongitude - mLong0)));
		} catch (Exception ex) {
			ex.printStackTrace();
			// Returns null on error; the last fields may still hold partial values.
			return null;
		}
		return new PointD(mX, mY);
	}

	/**
	 * This method is used for Lambert conversion type from X and Y to get the latitude and longitude,
	 * available through getLat() and getLong() in degrees
	 * 
	 * @param X
	 *            the x coordinate in double
	 * @param Y
	 *            the y coordinate in double
	 * @return always true
	 */
	public boolean getLatLong(double X, double Y) {
		try {
			mX = X;
			mY = Y;
			// Undoes the -7400000 offset that getXY applies.
			Y += 7400000;
			initialiseConst(0.0);
			PointD pointProj = paramProjec();
			double R = pow(pow(X - pointProj.getX(), 2)
					+ pow(Y - pointProj.getY(), 2), 0.5);
			// atan only covers -90 to 90 degrees, so points beyond that angle from the central
			// meridian get the wrong longitude.
			double Gamma = atan((X - pointProj.getX()) / (pointProj.getY() - Y));
			mLongitude = Math.toDegrees(mLong0 + (Gamma / mN));
			double L = (-1 / mN) * log(R / mC);

			mLatitude = Math.toDegrees(getLatFromLatIso(L));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returns true even when the conversion threw; getLat and getLong then hold stale or
		// partial values.
		return true;
	}

	/**
	 * This method is used to initialize the constant for Lambert conversion
	 * 
	 * @param latitude
	 *            selected point, not used
	 */
	private void initialiseConst(double latitude) {
		// the constants are hard coded; the parameter is not used.
		mLat0 = Math.toRadians(28);
		mLat1 = Math.toRadians(36);
		mLat2 = Math.toRadians(20);
		mLong0 = Math.toRadians(-6);
		mX0 = 0;
		mY0 = 0;
	}
}
