/*
 * Stand-in for the osmbonuspack library's InfoWindow: only the members MobiFine calls. A bubble
 * inflated from a layout and shown as a child of the MapView at a map position.
 */
package org.osmdroid.bonuspack.overlays;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;

public abstract class InfoWindow {

	protected View mView;
	private final MapView mMapView;
	private boolean mIsVisible;

	protected InfoWindow(int layoutResId, MapView mapView) {
		mMapView = mapView;
		mView = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, mapView, false);
	}

	/** Called with the item (a Marker) each time the window opens, before it is shown. */
	public abstract void onOpen(Object item);

	public abstract void onClose();

	/**
	 * Shows the window with its bottom centre at the position, moved by the offsets in pixels.
	 */
	void open(Object item, IGeoPoint position, int offsetX, int offsetY) {
		close();
		onOpen(item);
		MapView.LayoutParams lp = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, position, MapView.LayoutParams.BOTTOM_CENTER,
				offsetX, offsetY);
		mMapView.addView(mView, lp);
		mIsVisible = true;
	}

	public void close() {
		if (mIsVisible) {
			mIsVisible = false;
			mMapView.removeView(mView);
			onClose();
		}
	}
}
