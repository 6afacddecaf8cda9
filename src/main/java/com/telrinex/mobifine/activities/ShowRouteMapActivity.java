/*
 * Shows a computed route (the "itinerary" extra) on the map: the route line, a marker per step
 * with its maneuver icon, and the start and finish pins. Two buttons open the road map (the list of
 * steps) and the GPS navigation. It is started with request code 3, which ItineraryActivity reads
 * as an address pick when the result is RESULT_OK, so this screen never sets that result.
 */
package com.telrinex.mobifine.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.Activities;
import com.telrinex.mobifine.itinerary.ItiResultDTO;
import com.telrinex.mobifine.itinerary.MobiFineRoadManager;
import com.telrinex.mobifine.map.TelrinexTileSource;

import java.util.ArrayList;

import org.osmdroid.ResourceProxy;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadNode;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.PathOverlay;

public class ShowRouteMapActivity extends MobiFineActivity {

	private static final int MAX_ZOOM = 17;
	private static final int MIN_ZOOM = 5;

	private ItiResultDTO itiResult;
	private MapView mapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_route_map_layout);

		itiResult = (ItiResultDTO) getIntent().getExtras().getSerializable("itinerary");

		mapView = (MapView) findViewById(R.id.route_mapview);
		ITileSource tileSource = new TelrinexTileSource(TileSourceFactory.MAPNIK, "Telrinex", ResourceProxy.string.unknown, 0, 18, 256, ".png", getResources().getString(R.string.map_tiles_provider_url));
		mapView.setTileSource(tileSource);
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);

		// Same road as the navigation screen builds: the way points are the route line, the rows
		// of the result the steps.
		MobiFineRoadManager roadManager = new MobiFineRoadManager(itiResult);
		Road road = roadManager.getRoad(new ArrayList<GeoPoint>(roadManager.getWayPoints()));

		PathOverlay routeOverlay = new PathOverlay(Color.BLUE, this);
		routeOverlay.getPaint().setStrokeWidth(6);
		for (GeoPoint point : road.mRouteHigh) {
			routeOverlay.addPoint(point);
		}
		mapView.getOverlays().add(routeOverlay);

		// mManeuverType holds the drawable of the step's direction.
		for (RoadNode node : road.mNodes) {
			addMarker(node.mLocation, node.mManeuverType, Marker.ANCHOR_CENTER);
		}
		addMarker(road.mRouteHigh.get(0), R.drawable.start_pin, Marker.ANCHOR_BOTTOM);
		addMarker(road.mRouteHigh.get(road.mRouteHigh.size() - 1), R.drawable.finish_pin, Marker.ANCHOR_BOTTOM);

		if (savedInstanceState == null) {
			// The whole route is shown: the zoom is the largest at which its span fits in two
			// 256 px tiles (a tile covers 360 degrees at zoom 0, half as much at each level).
			BoundingBoxE6 box = BoundingBoxE6.fromGeoPoints(road.mRouteHigh);
			int span = Math.max(box.getLatitudeSpanE6(), box.getLongitudeSpanE6());
			int zoom = MAX_ZOOM;
			while (zoom > MIN_ZOOM && (360000000 >> (zoom - 1)) < span) {
				zoom--;
			}
			mapView.getController().setZoom(zoom);
			mapView.getController().setCenter(box.getCenter());
		} else {
			mapView.getController().setZoom(savedInstanceState.getInt("zoom_level"));
			mapView.getController().setCenter((GeoPoint) savedInstanceState.getParcelable("position"));
		}
	}

	private void addMarker(GeoPoint position, int iconResId, float verticalAnchor) {
		Marker marker = new Marker(mapView);
		marker.setPosition(position);
		marker.setIcon(getResources().getDrawable(iconResId));
		marker.setAnchor(Marker.ANCHOR_CENTER, verticalAnchor);
		// No bubble on these markers.
		marker.setInfoWindow(null);
		mapView.getOverlays().add(marker);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("position", (GeoPoint) mapView.getMapCenter());
		outState.putInt("zoom_level", mapView.getZoomLevel());
	}

	/**
	 * Road map button (android:onClick): the list of the route's steps.
	 */
	public void showRoadMap(View view) {
		Intent intent = new Intent(this, ShowRouteInfoActivity.class);
		intent.putExtra("itiResult", itiResult);
		startActivityForResult(intent, Activities.SHOW_ROUTE_INFO_ACTIVITY_CODE);
	}

	/**
	 * Navigation button (android:onClick): GPS guidance along the route, opened on the current
	 * view of this map.
	 */
	public void startNavigation(View view) {
		Intent intent = new Intent(this, NavigationMapActivity.class);
		intent.putExtra("itinerary", itiResult);
		intent.putExtra("map_center", (Parcelable) mapView.getMapCenter());
		intent.putExtra("zoom", mapView.getZoomLevel());
		startActivityForResult(intent, Activities.SHOW_ROUTE_MAP_ACTIVITY_CODE);
	}
}
