package com.telrinex.mobifine.map.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.robert.maps.applib.tileprovider.TileProviderInet;
import com.robert.maps.applib.tileprovider.TileSource;
import com.robert.maps.applib.utils.Ut;

import java.util.ArrayList;
import java.util.List;

import org.andnav.osm.util.GeoPoint;

/**
 * Draws the tiles of a TileSource around a centre at a zoom level (Web-Mercator grid), turned by
 * the bearing, then the overlays. Dragging a finger pans the map.
 */
public class TileView extends View {

	private static final double EARTH_RADIUS = 6378137;
	private static final double MAX_LATITUDE = 85.05112878;

	private TileSource mTileSource;
	/** Centre in degrees. */
	private double mLatitude, mLongitude;
	private int mZoom;
	/** Map bearing in degrees clockwise: the direction shown at the top of the view. */
	private float mBearing;
	private final List<TileViewOverlay> mOverlays = new ArrayList<TileViewOverlay>();
	IMoveListener mMoveListener;

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mGridPaint = new Paint();
	private final RectF mRect = new RectF();
	private float mLastX, mLastY;
	private TileViewOverlay mTouchOverlay;

	/** Redraws when the tile provider tells that a tile arrived. */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Ut.MAPTILEFSLOADER_SUCCESS_ID) {
				invalidate();
			}
		}
	};

	public TileView(Context context) {
		super(context);
		mGridPaint.setColor(Color.LTGRAY);
		mGridPaint.setStyle(Paint.Style.STROKE);
	}

	public TileSource getTileSource() {
		return mTileSource;
	}

	public void setTileSource(TileSource aTileSource) {
		mTileSource = aTileSource;
		setZoomLevel(mZoom);
	}

	public int getZoomLevel() {
		return mZoom;
	}

	/** Sets the zoom, kept within the source's range. */
	public void setZoomLevel(int aZoom) {
		if (mTileSource != null) {
			aZoom = Math.max(mTileSource.getZOOM_MINLEVEL(), Math.min(mTileSource.getZOOM_MAXLEVEL(), aZoom));
		}
		mZoom = aZoom;
		invalidate();
	}

	public GeoPoint getMapCenter() {
		return new GeoPoint((int) Math.round(mLatitude * 1E6), (int) Math.round(mLongitude * 1E6));
	}

	public void setMapCenter(int aLatitudeE6, int aLongitudeE6) {
		mLatitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, aLatitudeE6 / 1E6));
		mLongitude = aLongitudeE6 / 1E6;
		invalidate();
	}

	public float getBearing() {
		return mBearing;
	}

	public void setBearing(float aBearing) {
		mBearing = aBearing;
		invalidate();
	}

	public List<TileViewOverlay> getOverlays() {
		return mOverlays;
	}

	/** Size in pixels of the whole world at the current zoom. */
	private double worldSize() {
		return (double) (mTileSource == null ? 256 : mTileSource.getTileSizePx()) * (1 << mZoom);
	}

	/** Web-Mercator x of a longitude, 0 to 1 from west to east. */
	private static double lonToX(double lon) {
		return (lon + 180) / 360;
	}

	/** Web-Mercator y of a latitude, 0 to 1 from north to south. */
	private static double latToY(double lat) {
		final double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double xToLon(double x) {
		return x * 360 - 180;
	}

	private static double yToLat(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}

	/**
	 * Position of a point in the map's frame (the frame overlays draw in, before the rotation).
	 */
	public Point toPixels(double aLatitude, double aLongitude, Point reuse) {
		final Point out = reuse != null ? reuse : new Point();
		final double size = worldSize();
		double dx = (lonToX(aLongitude) - lonToX(mLongitude)) * size;
		// The copy of the world nearest to the centre.
		if (dx > size / 2) {
			dx -= size;
		} else if (dx < -size / 2) {
			dx += size;
		}
		final double dy = (latToY(aLatitude) - latToY(mLatitude)) * size;
		out.set((int) Math.round(getWidth() / 2.0 + dx), (int) Math.round(getHeight() / 2.0 + dy));
		return out;
	}

	/**
	 * The point under a position of the view (as a touch gives it), the rotation undone.
	 */
	public GeoPoint fromPixels(float x, float y) {
		final double size = worldSize();
		final double b = Math.toRadians(mBearing);
		final double sx = x - getWidth() / 2.0;
		final double sy = y - getHeight() / 2.0;
		final double mx = sx * Math.cos(b) - sy * Math.sin(b);
		final double my = sx * Math.sin(b) + sy * Math.cos(b);
		double wx = lonToX(mLongitude) + mx / size;
		wx = wx - Math.floor(wx);
		final double wy = Math.max(0, Math.min(1, latToY(mLatitude) + my / size));
		return new GeoPoint((int) Math.round(yToLat(wy) * 1E6), (int) Math.round(xToLon(wx) * 1E6));
	}

	/** Ground metres in one pixel at a latitude and the current zoom. */
	public double getMetersPerPixel(double aLatitude) {
		return Math.cos(Math.toRadians(aLatitude)) * 2 * Math.PI * EARTH_RADIUS / worldSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(238, 238, 238));
		canvas.save();
		canvas.rotate(-mBearing, getWidth() / 2f, getHeight() / 2f);
		drawTiles(canvas, mTileSource, true);
		for (TileViewOverlay overlay : mOverlays) {
			overlay.onDraw(canvas, this);
		}
		canvas.restore();
	}

	/**
	 * Draws the tiles of a source at the current centre and zoom. Missing tiles are asked from
	 * the source's provider; with placeholders their outline is drawn meanwhile.
	 */
	public void drawTiles(Canvas canvas, TileSource aTileSource, boolean placeholders) {
		if (aTileSource == null || mZoom < aTileSource.getZOOM_MINLEVEL() || mZoom > aTileSource.getZOOM_MAXLEVEL()) {
			return;
		}
		final TileProviderInet provider = aTileSource.getTileProvider();
		provider.setHandler(mHandler);
		final int tileSize = aTileSource.getTileSizePx();
		final int n = 1 << mZoom;
		final double cx = lonToX(mLongitude) * tileSize * n;
		final double cy = latToY(mLatitude) * tileSize * n;
		final float halfW = getWidth() / 2f;
		final float halfH = getHeight() / 2f;
		// A turned map shows what lies within the half diagonal of the view.
		final double rx = mBearing == 0 ? halfW : Math.hypot(halfW, halfH);
		final double ry = mBearing == 0 ? halfH : rx;
		final int txMin = (int) Math.floor((cx - rx) / tileSize);
		final int txMax = (int) Math.floor((cx + rx) / tileSize);
		final int tyMin = Math.max(0, (int) Math.floor((cy - ry) / tileSize));
		final int tyMax = Math.min(n - 1, (int) Math.floor((cy + ry) / tileSize));
		for (int ty = tyMin; ty <= tyMax; ty++) {
			for (int tx = txMin; tx <= txMax; tx++) {
				final float left = (float) (halfW + tx * (double) tileSize - cx);
				final float top = (float) (halfH + ty * (double) tileSize - cy);
				mRect.set(left, top, left + tileSize, top + tileSize);
				final Bitmap tile = provider.getTile(((tx % n) + n) % n, ty, mZoom);
				if (tile != null) {
					canvas.drawBitmap(tile, null, mRect, mPaint);
				} else if (placeholders) {
					canvas.drawRect(mRect, mGridPaint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mTouchOverlay = null;
			for (int i = mOverlays.size() - 1; i >= 0; i--) {
				if (mOverlays.get(i).onTouchEvent(event, this)) {
					mTouchOverlay = mOverlays.get(i);
					return true;
				}
			}
			mLastX = event.getX();
			mLastY = event.getY();
			return true;
		}
		// The rest of a gesture goes where its start went.
		if (mTouchOverlay != null) {
			mTouchOverlay.onTouchEvent(event, this);
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			panBy(event.getX() - mLastX, event.getY() - mLastY);
			mLastX = event.getX();
			mLastY = event.getY();
			if (mMoveListener != null) {
				mMoveListener.onMoveDetected();
			}
		}
		return true;
	}

	/** Moves the map with a finger moved by (dx, dy) on the view. */
	private void panBy(float dx, float dy) {
		final double size = worldSize();
		final double b = Math.toRadians(mBearing);
		final double mx = dx * Math.cos(b) - dy * Math.sin(b);
		final double my = dx * Math.sin(b) + dy * Math.cos(b);
		double x = lonToX(mLongitude) - mx / size;
		x = x - Math.floor(x);
		final double y = Math.max(0, Math.min(1, latToY(mLatitude) - my / size));
		mLongitude = xToLon(x);
		mLatitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, yToLat(y)));
		invalidate();
	}
}
