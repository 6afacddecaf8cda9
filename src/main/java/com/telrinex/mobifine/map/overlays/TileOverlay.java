package com.telrinex.mobifine.map.overlays;

import android.graphics.Canvas;

import com.robert.maps.applib.tileprovider.TileSource;
import com.telrinex.mobifine.map.view.TileView;
import com.telrinex.mobifine.map.view.TileViewOverlay;

/**
 * Draws the tiles of a second map source over the map, at the map's centre and zoom.
 */
public class TileOverlay extends TileViewOverlay {

	private final TileView mTileView;
	/** When true, tiles not loaded yet leave the map beneath visible instead of a placeholder. */
	private final boolean mAsOverlay;
	private TileSource mTileSource;

	public TileOverlay(TileView tileView, boolean asOverlay) {
		this.mTileView = tileView;
		this.mAsOverlay = asOverlay;
	}

	public TileSource getTileSource() {
		return mTileSource;
	}

	public void setTileSource(TileSource tileSource) {
		this.mTileSource = tileSource;
		mTileView.invalidate();
	}

	@Override
	public void onDraw(Canvas c, TileView tileView) {
		tileView.drawTiles(c, mTileSource, !mAsOverlay);
	}

	/**
	 * Frees the source's tiles; the source stays set, so getTileSource still answers.
	 */
	@Override
	public void Free() {
		if (mTileSource != null) {
			mTileSource.Free();
		}
	}
}
