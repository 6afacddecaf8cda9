package com.telrinex.mobifine.map;

import com.telrinex.mobifine.rest.ws.map.Point;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

/**
 * This tiles source will define a downloader where necessary data as elements 
 * gave only if it's in a defined bounding box square.
 */
public class TelrinexTileSource extends OnlineTileSourceBase {

	/**
	 * Bounding box in degrees; inside it tiles come from the base URL, outside from the
	 * alternative source.
	 */
	private static final double latMin = 20.75;
	private static final double lonMin = -17.15;
	private static final double latMax = 35.95;
	private static final double lonMax = -1;

	private OnlineTileSourceBase alternativeSource;

	/**
	 * 
	 * @param tileSource
	 * @param aName
	 * @param aResourceId
	 * @param aZoomMinLevel
	 * @param aZoomMaxLevel
	 * @param aTileSizePixels
	 * @param aImageFilenameEnding
	 * @param aBaseUrl
	 */
	public TelrinexTileSource(OnlineTileSourceBase tileSource,
			final String aName, final ResourceProxy.string aResourceId,
			final int aZoomMinLevel, final int aZoomMaxLevel,
			final int aTileSizePixels, final String aImageFilenameEnding,
			final String... aBaseUrl) {
		super(aName, aResourceId, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels,
				aImageFilenameEnding, aBaseUrl);
		this.alternativeSource = tileSource;
	}

	@Override
	public String getTileURLString(MapTile aTile) {
		
		// Calcul square parameter if inside
		final Point topLeftTile = worldToTilePos(lonMin, latMax, aTile.getZoomLevel());
		final Point bottomRightTile = worldToTilePos(lonMax, latMin, aTile.getZoomLevel());
		// getLa and getLo carry tile x and tile y here, as worldToTilePos builds them; +1 makes
		// the max bound exclusive for the last partial tile.
		final int tileMaxX = (int) (bottomRightTile.getLa() + 1);
		final int tileMinX = (int) (topLeftTile.getLa());
		final int tileMaxY = (int) (bottomRightTile.getLo() + 1);
		final int tileMinY = (int) (topLeftTile.getLo());
		
		if(aTile.getX() < tileMaxX &&
			aTile.getY() < tileMaxY &&
			aTile.getX() >= tileMinX &&
			aTile.getY() >= tileMinY){
			//if inside bounding box then return tile computation from telrinex server
			return getBaseUrl()+aTile.getZoomLevel()+"/"+aTile.getX()+"/"+aTile.getY()+mImageFilenameEnding;
			
		}else{
			// if not inside bounding box then switch to classic map tile server.
			return alternativeSource.getTileURLString(aTile);
		}
		
	}

	/**
	 * Give the tile position corresponding to a longitude and latitude according to zoom.
	 * 
	 * @param lon
	 * @param lat
	 * @param zoom
	 * @return point with tile x and tile y
	 */
	public Point worldToTilePos(double lon, double lat, int zoom) {
		// Web Mercator tile coordinates; for example longitude 0 at zoom 1 gives x = 1.
		double x = ((lon + 180) / 360) * (1 << zoom);
		double y = (1 - (Math.log(Math.tan(Math.PI * lat / 180) + 1
				/ Math.cos(Math.PI * lat / 180)) / Math.PI))
				/ 2
				* (1 << zoom);
		return new Point(x, y);
	}

	/**
	 * Give longitude and latitude corresponding to a tile position according to zoom.
	 * 
	 * @param tile_x
	 * @param tile_y
	 * @param zoom
	 * @return point with longitude and latitude
	 */
	public Point tileToWorldPos(double tile_x, double tile_y, int zoom) {
		// Inverse of worldToTilePos; the returned Point holds longitude first, then latitude.
		double n = Math.PI - ((2.0 * Math.PI * tile_y) / Math.pow(2.0, zoom));
		double x = (tile_x / Math.pow(2.0, zoom) * 360.0 - 180.0);
		double y = (180.0 / Math.PI * Math.atan(Math.sinh(n)));
		return new Point(x, y);
	}
}
