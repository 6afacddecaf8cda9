// Stand-in for RMaps' com.robert.maps.applib.downloader.AreaSelectorOverlay, in the form MobiFine
// changed it to: an overlay of MobiFine's own map view. Only the members MobiFine calls.
package com.robert.maps.applib.downloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.telrinex.mobifine.map.DownloadSizeUpdateListener;
import com.telrinex.mobifine.map.view.TileView;
import com.telrinex.mobifine.map.view.TileViewOverlay;

import org.andnav.osm.util.GeoPoint;

/**
 * The rectangle of a map area to download. With no area (zero width or height), dragging a finger
 * on the map draws a new one; an area's corners can then be dragged, and touches elsewhere pan
 * the map. When a drag ends, the Context, if it is a DownloadSizeUpdateListener, is told to
 * update its size.
 */
public class AreaSelectorOverlay extends TileViewOverlay {
	/** Latitudes and longitudes (E6) of the two corners. */
	private final int[] mLat = new int[2];
	private final int[] mLon = new int[2];
	private Context mContext;
	/** Corner being dragged: latitude index * 2 + longitude index, -1 for none. */
	private int mDragCorner = -1;
	private final float mTouchRadius;
	private final Paint mFillPaint = new Paint();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Point[] mCorners = { new Point(), new Point(), new Point(), new Point() };

	public AreaSelectorOverlay(final Context ctx) {
		mContext = ctx;
		final float density = ctx.getResources().getDisplayMetrics().density;
		mTouchRadius = 30 * density;
		mFillPaint.setColor(Color.argb(60, 255, 120, 0));
		mBorderPaint.setColor(Color.rgb(255, 120, 0));
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2 * density);
	}

	/** Sets the area to the rectangle between the two points. */
	public void Init(final Context ctx, final TileView tileView, final GeoPoint[] points) {
		mContext = ctx;
		for (int i = 0; i < 2; i++) {
			mLat[i] = points[i].getLatitudeE6();
			mLon[i] = points[i].getLongitudeE6();
		}
		tileView.invalidate();
	}

	/** Removes the area: both corners go to (0, 0). */
	public void clearArea(final TileView tileView) {
		mLat[0] = mLat[1] = mLon[0] = mLon[1] = 0;
		mDragCorner = -1;
		tileView.invalidate();
	}

	/** @return {lat1E6, lon1E6, lat2E6, lon2E6} */
	public int[] getCoordArr() {
		return new int[] { mLat[0], mLon[0], mLat[1], mLon[1] };
	}

	private boolean isEmpty() {
		return mLat[0] == mLat[1] || mLon[0] == mLon[1];
	}

	/** Screen positions of the four corners, in corner index order. */
	private void computeCorners(final TileView tileView) {
		for (int i = 0; i < 4; i++) {
			tileView.toPixels(mLat[i / 2] / 1E6, mLon[i % 2] / 1E6, mCorners[i]);
		}
	}

	@Override
	public void onDraw(final Canvas c, final TileView tileView) {
		if (isEmpty()) {
			return;
		}
		computeCorners(tileView);
		final float left = Math.min(mCorners[0].x, mCorners[3].x);
		final float right = Math.max(mCorners[0].x, mCorners[3].x);
		final float top = Math.min(mCorners[0].y, mCorners[3].y);
		final float bottom = Math.max(mCorners[0].y, mCorners[3].y);
		c.drawRect(left, top, right, bottom, mFillPaint);
		c.drawRect(left, top, right, bottom, mBorderPaint);
		for (final Point p : mCorners) {
			c.drawCircle(p.x, p.y, mTouchRadius / 3, mBorderPaint);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event, final TileView tileView) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			final GeoPoint p = tileView.fromPixels(event.getX(), event.getY());
			if (isEmpty()) {
				mLat[0] = mLat[1] = p.getLatitudeE6();
				mLon[0] = mLon[1] = p.getLongitudeE6();
				mDragCorner = 3;
				return true;
			}
			// The corners are where the touch, mapped back onto the unturned map, is near them.
			final Point touch = tileView.toPixels(p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6, null);
			computeCorners(tileView);
			mDragCorner = -1;
			for (int i = 0; i < 4; i++) {
				if (Math.hypot(mCorners[i].x - touch.x, mCorners[i].y - touch.y) <= mTouchRadius) {
					mDragCorner = i;
					return true;
				}
			}
			return false;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (mDragCorner < 0) {
				return false;
			}
			final GeoPoint q = tileView.fromPixels(event.getX(), event.getY());
			mLat[mDragCorner / 2] = q.getLatitudeE6();
			mLon[mDragCorner % 2] = q.getLongitudeE6();
			tileView.invalidate();
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				mDragCorner = -1;
				if (mContext instanceof DownloadSizeUpdateListener) {
					((DownloadSizeUpdateListener) mContext).updateDownloadSizeText();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragCorner = -1;
			return true;
		default:
			return mDragCorner >= 0;
		}
	}
}
