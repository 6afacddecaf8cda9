package com.telrinex.mobifine.map;

import android.graphics.Canvas;
import android.location.Location;

import org.osmdroid.ResourceProxy;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Location overlay that, on each fix, moves the position marker and the accuracy circle it was
 * given. Those two overlays draw the position, so this one draws nothing itself.
 */
public class CustomMyLocationNewOverlay extends MyLocationNewOverlay {

	private Marker myLocationMarker;
	private MyAccuracyOverlay myAccuracyOverlay;

	public CustomMyLocationNewOverlay(IMyLocationProvider myLocationProvider, MapView mapView, ResourceProxy resourceProxy) {
		super(myLocationProvider, mapView, resourceProxy);
	}

	public void setMyLocationMarker(Marker myLocationMarker) {
		this.myLocationMarker = myLocationMarker;
	}

	public void setMyAccuracyOverlay(MyAccuracyOverlay myAccuracyOverlay) {
		this.myAccuracyOverlay = myAccuracyOverlay;
	}

	@Override
	public void onLocationChanged(Location location, IMyLocationProvider source) {
		super.onLocationChanged(location, source);
		if (location == null) {
			return;
		}
		GeoPoint position = new GeoPoint(location);
		if (myLocationMarker != null) {
			myLocationMarker.setPosition(position);
		}
		if (myAccuracyOverlay != null) {
			// Accuracy is truncated to whole metres, as the activity does.
			myAccuracyOverlay.setAccuracy((int) location.getAccuracy());
			myAccuracyOverlay.setLocation(position);
		}
		mMapView.postInvalidate();
	}

	@Override
	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix) {
		// The marker and the accuracy overlay show the position.
	}
}
