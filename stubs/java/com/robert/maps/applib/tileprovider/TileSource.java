// Stand-in for RMaps' com.robert.maps.applib.tileprovider.TileSource: only the members MobiFine
// calls, with the two map sources it names ("telrinex" and "mapnik").
package com.robert.maps.applib.tileprovider;

import android.content.Context;
import android.os.Environment;

import com.robert.maps.applib.utils.RException;

import java.io.File;

/**
 * A map source: where its tiles come from, its zoom range and its tile provider.
 * "telrinex" takes its tiles from the app's string map_tiles_provider_url ({base}{z}/{x}/{y}.png),
 * "mapnik" from OpenStreetMap. Tiles already in the osmdroid file cache (osmdroid/tiles/<name>/z/x/y.png.tile,
 * where offline map areas are downloaded) are read from there.
 */
public class TileSource {
	public final String ID;
	/** 1: spherical Web-Mercator, the projection of both sources. */
	public final int PROJECTION = 1;

	private final String mBaseUrl;
	private final int mZoomMinLevel;
	private final int mZoomMaxLevel;
	private final int mTileSizePx = 256;
	private final String mOverlayName;
	private final TileSource mOverlay;
	private final TileProviderInet mTileProvider;

	public TileSource(final Context ctx, final String aId) throws RException {
		this(ctx, aId, "");
	}

	/**
	 * @param aShowOverlay whether the map's own overlay layer is shown; neither known map has one.
	 */
	public TileSource(final Context ctx, final String aId, final boolean aShowOverlay) throws RException {
		this(ctx, aId, "");
	}

	/**
	 * @param aOverlayId id of a second map source drawn over this one, "" for none
	 */
	public TileSource(final Context ctx, final String aId, final String aOverlayId) throws RException {
		final String cacheName;
		if ("telrinex".equals(aId)) {
			final int res = ctx.getResources().getIdentifier("map_tiles_provider_url", "string", ctx.getPackageName());
			if (res == 0)
				throw new RException("No tile url for map " + aId);
			mBaseUrl = ctx.getString(res);
			cacheName = "Telrinex";
		} else if ("mapnik".equals(aId)) {
			mBaseUrl = "https://tile.openstreetmap.org/";
			cacheName = "Mapnik";
		} else {
			throw new RException("Unknown map " + aId);
		}
		ID = aId;
		mZoomMinLevel = 0;
		mZoomMaxLevel = 18;
		if (aOverlayId != null && aOverlayId.length() > 0) {
			mOverlay = new TileSource(ctx, aOverlayId);
			mOverlayName = aOverlayId;
		} else {
			mOverlay = null;
			mOverlayName = "";
		}
		mTileProvider = new TileProviderInet(this, new File(Environment.getExternalStorageDirectory(), "osmdroid/tiles/" + cacheName));
	}

	public String getTileURLString(final int x, final int y, final int zoom) {
		return mBaseUrl + zoom + "/" + x + "/" + y + ".png";
	}

	public int getZOOM_MINLEVEL() {
		return mZoomMinLevel;
	}

	public int getZOOM_MAXLEVEL() {
		return mZoomMaxLevel;
	}

	public int getTileSizePx() {
		return mTileSizePx;
	}

	public TileProviderInet getTileProvider() {
		return mTileProvider;
	}

	/** The source to draw over this one, or null. */
	public TileSource getTileSourceForTileOverlay() {
		return mOverlay;
	}

	/** Id of the overlay source, "" when there is none. */
	public String getOverlayName() {
		return mOverlayName;
	}

	/** Stops the tile loading and drops the loaded tiles, the overlay's too. */
	public void Free() {
		mTileProvider.Free();
		if (mOverlay != null)
			mOverlay.Free();
	}
}
