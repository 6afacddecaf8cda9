// Stand-in for RMaps' org.andnav.osm.views.util.Util: only the members MobiFine calls.
package org.andnav.osm.views.util;

public class Util {

	/**
	 * The tile holding a point at a zoom level, on the spherical Web-Mercator grid (the projection
	 * of every map source known here, so aProjection is not looked at).
	 * @return {tileY, tileX}, written into reuse when it is given
	 */
	public static int[] getMapTileFromCoordinates(final int aLatE6, final int aLonE6, final int zoom, final int[] reuse, final int aProjection) {
		final int[] out = reuse != null ? reuse : new int[2];
		final int n = 1 << zoom;
		final double lat = Math.max(-85.05112878, Math.min(85.05112878, aLatE6 / 1E6));
		final double sin = Math.sin(Math.toRadians(lat));
		final double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * n;
		final double x = (aLonE6 / 1E6 + 180) / 360 * n;
		out[0] = Math.max(0, Math.min(n - 1, (int) Math.floor(y)));
		out[1] = Math.max(0, Math.min(n - 1, (int) Math.floor(x)));
		return out;
	}
}
