package com.telrinex.mobifine.map;

import com.robert.maps.applib.tileprovider.TileSource;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.andnav.osm.views.util.Util;
import org.osmdroid.tileprovider.MapTile;

/**
 * Walks every tile of a rectangle, zoom level after zoom level from the source's minimum to its
 * maximum. It gives exactly as many tiles as DownloadMapActivity counts for the same rectangle.
 */
public class TileIterator implements Iterator<MapTile> {

	/** Corners as {lat1E6, lon1E6, lat2E6, lon2E6}. */
	private final int[] coordArr;
	private final TileSource tileSource;
	private final int zoomMax;

	private int zoom;
	/** Tile bounds of the current zoom level, inclusive. */
	private int xMin, xMax, yMin, yMax;
	/** Next tile to give. */
	private int x, y;

	public TileIterator(int[] coordArr, TileSource tileSource) {
		this.coordArr = coordArr;
		this.tileSource = tileSource;
		this.zoomMax = tileSource.getZOOM_MAXLEVEL();
		startZoom(tileSource.getZOOM_MINLEVEL());
	}

	/** Computes the tile bounds of a level and goes to its first tile. */
	private void startZoom(int aZoom) {
		zoom = aZoom;
		if (zoom > zoomMax) {
			return;
		}
		// Util gives {tileY, tileX}.
		int[] firstCornerTile = Util.getMapTileFromCoordinates(coordArr[0], coordArr[1], zoom, null, tileSource.PROJECTION);
		int[] secondCornerTile = Util.getMapTileFromCoordinates(coordArr[2], coordArr[3], zoom, null, tileSource.PROJECTION);
		yMin = Math.min(firstCornerTile[0], secondCornerTile[0]);
		yMax = Math.max(firstCornerTile[0], secondCornerTile[0]);
		xMin = Math.min(firstCornerTile[1], secondCornerTile[1]);
		xMax = Math.max(firstCornerTile[1], secondCornerTile[1]);
		x = xMin;
		y = yMin;
	}

	@Override
	public boolean hasNext() {
		return zoom <= zoomMax;
	}

	@Override
	public MapTile next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		MapTile tile = new MapTile(zoom, x, y);
		// Row by row, then the next level.
		if (x < xMax) {
			x++;
		} else if (y < yMax) {
			x = xMin;
			y++;
		} else {
			startZoom(zoom + 1);
		}
		return tile;
	}
}
