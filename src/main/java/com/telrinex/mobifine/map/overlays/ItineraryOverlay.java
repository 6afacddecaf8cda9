package com.telrinex.mobifine.map.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;

import com.robert.maps.applib.utils.Ut;
import com.telrinex.mobifine.map.view.TileView;
import com.telrinex.mobifine.map.view.TileViewOverlay;

import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * Draws the route as a line through its points. The handler is asked to redraw the map
 * (Ut.MAPTILEFSLOADER_SUCCESS_ID) when the line must be redrawn, and gets a text to show
 * (Ut.ERROR_MESSAGE) when there is no route to draw.
 */
public class ItineraryOverlay extends TileViewOverlay {

	private final List<GeoPoint> mPoints;
	private final Handler mHandler;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final Point mPoint = new Point();
	/** While true the route is not drawn. */
	private boolean mStopDraw = false;

	public ItineraryOverlay(Context ctx, List<GeoPoint> points, Handler handler) {
		this.mPoints = points;
		this.mHandler = handler;
		mPaint.setColor(Color.argb(180, 0, 80, 220));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(6 * ctx.getResources().getDisplayMetrics().density);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		if (points == null || points.size() < 2) {
			handler.obtainMessage(Ut.ERROR_MESSAGE, "Aucun itinéraire à afficher").sendToTarget();
		}
	}

	public void setStopDraw(boolean stopDraw) {
		this.mStopDraw = stopDraw;
	}

	/**
	 * Drops the drawn line; it is built again from the points when the map redraws, which the
	 * handler is asked for.
	 */
	public void clearTrack() {
		mPath.reset();
		mHandler.sendEmptyMessage(Ut.MAPTILEFSLOADER_SUCCESS_ID);
	}

	@Override
	public void onDraw(Canvas c, TileView tileView) {
		if (mStopDraw || mPoints == null || mPoints.size() < 2) {
			return;
		}
		mPath.reset();
		for (int i = 0; i < mPoints.size(); i++) {
			final GeoPoint p = mPoints.get(i);
			tileView.toPixels(p.getLatitude(), p.getLongitude(), mPoint);
			if (i == 0) {
				mPath.moveTo(mPoint.x, mPoint.y);
			} else {
				mPath.lineTo(mPoint.x, mPoint.y);
			}
		}
		c.drawPath(mPath, mPaint);
	}
}
