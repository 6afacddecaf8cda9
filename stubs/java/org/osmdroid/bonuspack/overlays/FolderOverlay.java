/*
 * Stand-in for the osmbonuspack library's FolderOverlay: only the members MobiFine calls. An
 * overlay grouping others: they are drawn in the order added and get the map's events topmost
 * first, as the MapView's own overlays do.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.AbstractList;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayManager;

public class FolderOverlay extends Overlay {

	private final OverlayManager mItems = new OverlayManager(null);

	public FolderOverlay(Context context) {
		super(context);
	}

	public boolean add(Overlay item) {
		return mItems.add(item);
	}

	public AbstractList<Overlay> getItems() {
		return mItems;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The manager draws the items' shadow pass and then their own pass.
		if (!shadow)
			mItems.onDraw(canvas, mapView);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		return mItems.onSingleTapConfirmed(e, mapView);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e, MapView mapView) {
		return mItems.onSingleTapUp(e, mapView);
	}

	@Override
	public boolean onLongPress(MotionEvent e, MapView mapView) {
		return mItems.onLongPress(e, mapView);
	}
}
