package com.telrinex.mobifine.map.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

import com.robert.maps.applib.tileprovider.TileSource;

import java.util.List;

import org.andnav.osm.util.GeoPoint;

/**
 * The map: a TileView filling the layout, optional zoom controls and an optional scale bar.
 */
public class MapView extends RelativeLayout {

	private TileView mTileView;
	private final MapController mController = new MapController();
	private ZoomControls mZoomControls;
	private boolean mScaleBar = false;
	private final Paint mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	/**
	 * Sets the centre and the zoom of the map.
	 */
	public class MapController {

		public void setCenter(GeoPoint point) {
			mTileView.setMapCenter(point.getLatitudeE6(), point.getLongitudeE6());
		}

		public void setZoom(int zoom) {
			mTileView.setZoomLevel(zoom);
			updateZoomControls();
			MapView.this.invalidate();
		}
	}

	/** Built from a layout; zoom controls and scale bar are off until asked for. */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		init(context);
	}

	/**
	 * @param sideInOutButtons where the zoom controls are: 0 none, 1 top, 2 bottom
	 * @param scaleBarVisible 1 to show the scale bar
	 */
	public MapView(Context context, int sideInOutButtons, int scaleBarVisible) {
		super(context);
		mDensity = context.getResources().getDisplayMetrics().density;
		init(context);
		displayZoomControls(sideInOutButtons);
		if (scaleBarVisible == 1) {
			addScaleBar(context);
		}
	}

	private void init(Context context) {
		mTileView = new TileView(context);
		addView(mTileView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mScalePaint.setColor(Color.BLACK);
		mScalePaint.setStrokeWidth(2 * mDensity);
		mScalePaint.setTextSize(12 * mDensity);
	}

	/**
	 * Shows the zoom controls: 0 none, 1 at the top right, 2 at the bottom centre.
	 */
	public void displayZoomControls(int side) {
		if (mZoomControls != null) {
			removeView(mZoomControls);
			mZoomControls = null;
		}
		if (side != 1 && side != 2) {
			return;
		}
		mZoomControls = new ZoomControls(getContext());
		mZoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				zoomBy(1);
			}
		});
		mZoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				zoomBy(-1);
			}
		});
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (side == 2) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		addView(mZoomControls, params);
		updateZoomControls();
	}

	private void zoomBy(int delta) {
		mController.setZoom(mTileView.getZoomLevel() + delta);
		if (mTileView.mMoveListener != null) {
			mTileView.mMoveListener.onZoomDetected();
		}
	}

	/** Greys out the zoom button that would leave the source's range. */
	private void updateZoomControls() {
		final TileSource source = mTileView.getTileSource();
		if (mZoomControls != null && source != null) {
			mZoomControls.setIsZoomInEnabled(mTileView.getZoomLevel() < source.getZOOM_MAXLEVEL());
			mZoomControls.setIsZoomOutEnabled(mTileView.getZoomLevel() > source.getZOOM_MINLEVEL());
		}
	}

	/** Shows a scale bar at the bottom left of the map. */
	public void addScaleBar(Context context) {
		mScaleBar = true;
		invalidate();
	}

	public MapController getController() {
		return mController;
	}

	public GeoPoint getMapCenter() {
		return mTileView.getMapCenter();
	}

	public int getZoomLevel() {
		return mTileView.getZoomLevel();
	}

	/** Turns the map so that the direction aBearing (degrees from north) is at the top. */
	public void setBearing(float aBearing) {
		mTileView.setBearing(aBearing);
	}

	/** The overlays, drawn in this order over the tiles. */
	public List<TileViewOverlay> getOverlays() {
		return mTileView.getOverlays();
	}

	public TileView getTileView() {
		return mTileView;
	}

	public void setTileSource(TileSource aTileSource) {
		mTileView.setTileSource(aTileSource);
		updateZoomControls();
	}

	public void setMoveListener(IMoveListener aMoveListener) {
		mTileView.mMoveListener = aMoveListener;
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// The tiles and overlays are drawn by the child.
		if (mTileView != null) {
			mTileView.invalidate();
		}
	}

	@Override
	public void postInvalidate() {
		super.postInvalidate();
		if (mTileView != null) {
			mTileView.postInvalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mScaleBar && getWidth() > 0) {
			drawScaleBar(canvas);
		}
	}

	/**
	 * A bar of a round length (1, 2 or 5 times a power of ten metres) at most a third of the
	 * width, measured at the centre's latitude.
	 */
	private void drawScaleBar(Canvas canvas) {
		final double metersPerPixel = mTileView.getMetersPerPixel(mTileView.getMapCenter().getLatitudeE6() / 1E6);
		final double maxMeters = getWidth() / 3.0 * metersPerPixel;
		double meters = Math.pow(10, Math.floor(Math.log10(maxMeters)));
		if (meters * 5 <= maxMeters) {
			meters *= 5;
		} else if (meters * 2 <= maxMeters) {
			meters *= 2;
		}
		final float length = (float) (meters / metersPerPixel);
		final String label = meters >= 1000 ? Math.round(meters / 1000) + " km" : Math.round(meters) + " m";
		final float x = 10 * mDensity;
		final float y = getHeight() - 10 * mDensity;
		final float tick = 5 * mDensity;
		canvas.drawLine(x, y, x + length, y, mScalePaint);
		canvas.drawLine(x, y, x, y - tick, mScalePaint);
		canvas.drawLine(x + length, y, x + length, y - tick, mScalePaint);
		canvas.drawText(label, x + tick, y - tick, mScalePaint);
	}
}
