/*
 * Shows the user's position on an osmdroid map with a person marker and an accuracy circle. The
 * position comes from the last known location or, if there is none, from a background web-service
 * lookup. onCreate builds the overlays and restores zoom, center and follow mode, while onResume
 * and onPause start and stop GPS updates, follow mode and the orientation sensor as a pair. A long
 * press drops a marker and starts a reverse-geocoding task, and the compass buttons switch
 * sensor-driven map rotation on and off. Running tasks are kept in the shared
 * MobiFineActivity.currentTask so a recreated activity can reattach to them.
 */
package com.telrinex.mobifine.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.Activities;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.common.LocalizationHelper;
import com.telrinex.mobifine.common.SessionIdManager;
import com.telrinex.mobifine.map.CustomMyLocationNewOverlay;
import com.telrinex.mobifine.map.TelrinexTileSource;
import com.telrinex.mobifine.map.MyAccuracyOverlay;
import com.telrinex.mobifine.map.RevGeoTask;
import com.telrinex.mobifine.map.overlays.MyResourceProxy;
import com.telrinex.mobifine.poi.PoiContextMenuHelper;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;
import com.telrinex.mobifine.rest.ws.address.Address;
import com.telrinex.mobifine.rest.ws.map.Point;
import com.telrinex.mobifine.rest.ws.user_location.Yl_UserLocationResult;

import java.util.Date;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.overlays.MapEventsOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.osmdroid.views.util.constants.MapViewConstants;

/**
 * Implements SensorEventListener so onSensorChanged receives orientation readings while it is
 * registered, between onResume and onPause.
 */
public class ShowMyPositionMapActivity extends MobiFineActivity implements MapViewConstants, SensorEventListener{

	private MapView mapView;
	private IMapController mapController;
	private Marker revGeoMarker;
	private Marker myLocationMarker;
	private MyAccuracyOverlay myAccuracyOverlay;
	/**
	 * Starts true so a fresh activity follows the user; the action bar item toggles it, and it is
	 * saved across recreation.
	 */
	private boolean isFollowMyLocationEnabled = true;
	/**
	 * Holds the last known or looked-up position; it stays null when neither source gave a fix,
	 * which selects the fallback view in onCreate.
	 */
	private GeoPoint position;
	/**
	 * Fallback map center, used at zoom 5 when no position is known.
	 */
	private GeoPoint centerOfMorocco = new GeoPoint(29.190533, -9.762726);
	private CustomMyLocationNewOverlay myLocationNewOverlay;
	private IMyLocationProvider myLocationProvider;
	private ResourceProxy mResourceProxy;
	/**
	 * Kept from onCreateOptionsMenu so toggleFollowMyPosition can swap the icon of item 0; it is
	 * null until the menu is created.
	 */
	private Menu actionBarMenu;
	private ImageView activeCompassCursor;
	private RelativeLayout activeCompassContainer;
	private ImageView defaultCompass;
	/**
	 * True while the active compass is shown; onSensorChanged only rotates the map when it is set.
	 */
	private boolean orientationStatus = false;
	/**
	 * Rotation the compass cursor was left at by the last animation, used as the start angle of
	 * the next one.
	 */
	private float currentDegree = 0f; 
	private SensorManager mSensorManager;
	protected Sensor mOrientation;
	/**
	 * Speed gate for rotation in onSensorChanged; rotation is allowed only while this stays below
	 * 0.1.
	 */
	private double mSpeed= 0.0;
	/**
	 * Azimuth last applied to the map, compared with each reading so that changes of 2 degrees or
	 * less are skipped.
	 */
	private float mAzimuthOrientation = 0f;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_position_map_layout);

		mapView = (MapView)findViewById(R.id.mapview);

		// A task left running by a previous instance, for example after a rotation, is pointed at
		// this activity so its results and dialogs use the live one.
		if(MobiFineActivity.currentTask != null && MobiFineActivity.currentTask instanceof RevGeoTask){
			((RevGeoTask)MobiFineActivity.currentTask).attach(this);
		}
		else if(MobiFineActivity.currentTask != null && MobiFineActivity.currentTask instanceof GetUserLocation){
			((GetUserLocation)MobiFineActivity.currentTask).attach(this);
		}
		
		ITileSource tileSource = new TelrinexTileSource(TileSourceFactory.MAPNIK, "Telrinex", ResourceProxy.string.unknown, 0, 18, 256, ".png", getResources().getString(R.string.map_tiles_provider_url));
		mapView.setTileSource(tileSource);
		mapView.setBuiltInZoomControls(false);
		mapView.setMultiTouchControls(true);

		mapController = mapView.getController();

		// The accuracy circle and person marker are added before the location overlay, which later
		// receives both and moves them on each GPS fix.
		myAccuracyOverlay = new MyAccuracyOverlay(this);
		myAccuracyOverlay.setShowAccuracy(true);		
		mapView.getOverlays().add(myAccuracyOverlay);

		myLocationMarker = new Marker(mapView);
		myLocationMarker.setIcon(getResources().getDrawable(R.drawable.person));
		myLocationMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
		// No info window is set, so tapping the person marker opens no bubble.
		myLocationMarker.setInfoWindow(null);
		mapView.getOverlays().add(myLocationMarker);

		//Getting Location initial information
		Location lastLocation = LocalizationHelper.getLastKnownLocation(this);

		// Without a cached fix the position is requested from the web service; the task is kept in
		// currentTask and fills in position, marker and circle when it finishes.
		if (lastLocation == null) {
			MobiFineActivity.currentTask = new GetUserLocation(this).execute();
		} else {
			position = new GeoPoint(lastLocation.getLatitude(), lastLocation.getLongitude());
			// Accuracy is truncated to whole meters for the overlay.
			myAccuracyOverlay.setAccuracy((int)lastLocation.getAccuracy());
			myAccuracyOverlay.setLocation(position);
			myLocationMarker.setPosition(position);
		}


		mResourceProxy = new MyResourceProxy(this);
		myLocationProvider = new GpsMyLocationProvider(this);
		myLocationNewOverlay = new CustomMyLocationNewOverlay(myLocationProvider, mapView, mResourceProxy);
		myLocationNewOverlay.setMyLocationMarker(myLocationMarker);
		myLocationNewOverlay.setMyAccuracyOverlay(myAccuracyOverlay);
		myLocationNewOverlay.setDrawAccuracyEnabled(true);
		mapView.getOverlays().add(myLocationNewOverlay);

		// A fresh start centers on the known position at zoom 16, or on centerOfMorocco at zoom 5.
		// A restart reuses the saved zoom and center instead.
		if(savedInstanceState==null) {
			if(position != null) {
				mapController.setZoom(16);
				mapController.setCenter(position);
			}

			else{
				mapController.setZoom(5);
				mapController.setCenter(centerOfMorocco);
			}

		}

		else {

			// These keys match the ones written by onSaveInstanceState.
			mapController.setZoom(savedInstanceState.getInt("zoom_level"));
			mapController.setCenter((GeoPoint)savedInstanceState.getParcelable("position"));
			isFollowMyLocationEnabled = savedInstanceState.getBoolean("is_follow_my_location");
			// Inverted here because toggleFollowMyPosition() flips it back and applies the state
			isFollowMyLocationEnabled = !isFollowMyLocationEnabled;
			toggleFollowMyPosition();

		}

		MapEventsReceiver mReceive = new MapEventsReceiver(){
			@Override
			public boolean singleTapUpHelper(IGeoPoint point) {
				return false;
			}

			@Override
			public boolean longPressHelper(IGeoPoint point) {
				//create new marker
				Point coord = new Point(point.getLatitude(),point.getLongitude());

				// Only one reverse-geocoding marker exists at a time: the previous one loses its
				// info window and is removed before the new one is made.
				if(revGeoMarker!=null){
					revGeoMarker.hideInfoWindow();
					revGeoMarker.remove(mapView);
				}
				revGeoMarker = new Marker(mapView);
				revGeoMarker.setIcon(ShowMyPositionMapActivity.this.getResources().getDrawable(R.drawable.rev_geo_indicator));
				revGeoMarker.setPosition(new GeoPoint(coord.getLa(), coord.getLo()));
				revGeoMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
				mapView.getOverlays().add(revGeoMarker);
				mapView.invalidate();
				//Perform REv GEo Services
				MobiFineActivity.currentTask = new RevGeoTask(ShowMyPositionMapActivity.this, coord, mapView, revGeoMarker).execute();
				// Returning false leaves the long press unconsumed.
				return false;
			}

		};

		MapEventsOverlay eventsOverlay = new MapEventsOverlay(this, mReceive);
		//Map event overlay should always be added last, so that it is the one receive events first. 
		mapView.getOverlays().add(eventsOverlay);
		
		this.mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// TYPE_ORIENTATION delivers the azimuth in degrees as values[0], which onSensorChanged
		// reads.
		this.mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		
		this.defaultCompass = (ImageView) findViewById(R.id.defaultCompass);
		this.activeCompassContainer = (RelativeLayout) findViewById(R.id.activeCompassContainer);
		this.activeCompassCursor = (ImageView) findViewById(R.id.activeCompassCursor);
		
		this.defaultCompass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both compass buttons first reset the map to north; this one then shows the
				// active compass and turns on sensor-driven rotation.
				ShowMyPositionMapActivity.this.mapView.setMapOrientation(0f);
				ShowMyPositionMapActivity.this.mapView.invalidate();
				ShowMyPositionMapActivity.this.defaultCompass.setVisibility(View.GONE);
				ShowMyPositionMapActivity.this.activeCompassContainer.setVisibility(View.VISIBLE);
				ShowMyPositionMapActivity.this.orientationStatus = true;	
			}
		});
		
		this.activeCompassContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turns rotation off after resetting to north, so the map stays unrotated until
				// the default compass is tapped again.
				ShowMyPositionMapActivity.this.mapView.setMapOrientation(0f);
				ShowMyPositionMapActivity.this.mapView.invalidate();
				ShowMyPositionMapActivity.this.activeCompassContainer.setVisibility(View.GONE);
				ShowMyPositionMapActivity.this.defaultCompass.setVisibility(View.VISIBLE);
				ShowMyPositionMapActivity.this.orientationStatus = false;
			}
		});
		 	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		// Request 22 returns two addresses, and startAdr tells which one is the route start. With
		// startAdr true the route runs from address to poiAddress; otherwise it runs from
		// poiAddress to address.
		case Activities.SHOW_POI_MAP_ACTIVITY_CODE: {
			if(resultCode == Activity.RESULT_OK){																
				Bundle extras = data.getExtras();
				Address startP = (Address) extras.getSerializable("address");
				Address destP = (Address) extras.getSerializable("poiAddress");
				boolean startAdr = extras.getBoolean("startAdr");
				if(startAdr){
					PoiContextMenuHelper.launchRouteTask(ShowMyPositionMapActivity.this, startP, destP, requestCode);
				}
				else{
					PoiContextMenuHelper.launchRouteTask(ShowMyPositionMapActivity.this, destP, startP, requestCode);						
				}
			}
			break;
		}
		default: {
		}
		}
		// Every request code, handled or not, is passed on to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current map center rather than position, so a restart shows the view the user
		// had panned to.
		outState.putParcelable("position", (GeoPoint) mapView.getMapCenter());
		outState.putInt("zoom_level", mapView.getZoomLevel());
		outState.putBoolean("is_follow_my_location",isFollowMyLocationEnabled);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sensor and location updates are registered here and released in onPause, so none of them
		// run while the activity is hidden.
		mSensorManager.registerListener(this, this.mOrientation,
				SensorManager.SENSOR_DELAY_NORMAL);
		myLocationNewOverlay.enableMyLocation();
		// Follow mode is re-enabled only if it was on, since onPause always switches it off.
		if(isFollowMyLocationEnabled) {
			myLocationNewOverlay.enableFollowLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
		myLocationNewOverlay.disableMyLocation();
		myLocationNewOverlay.disableFollowLocation();
	}

	/**
	 * Animates back to position, the fix taken from the cache or the web-service lookup, at the
	 * current zoom; without either fix there is no position and the map stays where it is.
	 */
	public void goBackToInitialPosition(View v) {

		if (position != null) {
			mapView.getController().animateTo(position);
		}
	}

	/**
	 * Flips follow mode, then updates the action bar icon (when the menu exists) and the overlay
	 * to match. onCreate calls it after inverting the restored flag so that the saved state is
	 * applied.
	 */
	public void toggleFollowMyPosition() {
		isFollowMyLocationEnabled = !isFollowMyLocationEnabled;

		if(isFollowMyLocationEnabled) {

			if (actionBarMenu != null) {

				actionBarMenu.getItem(0).setIcon(this.getResources().getDrawable(R.drawable.toolbar_myposition_active));
			}

			myLocationNewOverlay.enableFollowLocation();

		}

		else {

			if (actionBarMenu != null) {

				actionBarMenu.getItem(0).setIcon(this.getResources().getDrawable(R.drawable.toolbar_myposition));
			}

			myLocationNewOverlay.disableFollowLocation();

		}
	}

	public void zoomIn(View v) {



		// At maximum zoom the button only disables itself. Otherwise it zooms one level and
		// disables itself if that reached the maximum. For example, with a maximum of 18, zooming
		// from 17 lands on 18 and turns zoom_in off.
		if(mapView.getMaxZoomLevel() == mapView.getZoomLevel()) {

			v.setEnabled(false);
		}

		else {

			mapView.getController().zoomIn();
			if(mapView.getMaxZoomLevel() == mapView.getZoomLevel()) {

				v.setEnabled(false);
			}
		}

		//Enabling the zoom_out if mapView zoomLevel is not equals to the minimal.

		findViewById(R.id.zoom_out).setEnabled(mapView.getMinZoomLevel() != mapView.getZoomLevel());



	}

	public void zoomOut(View v) {



		// Mirrors zoomIn: it stops at the minimum level, and afterwards re-enables zoom_in
		// whenever the level is below the maximum.
		if(mapView.getMinZoomLevel() == mapView.getZoomLevel()) {

			v.setEnabled(false);
		}

		else {

			mapView.getController().zoomOut();
			if(mapView.getMinZoomLevel() == mapView.getZoomLevel()) {

				v.setEnabled(false);
			}
		}

		//Enabling the zoom_in if mapView zoomLevel is not equals to the maximal.

		findViewById(R.id.zoom_in).setEnabled(mapView.getMaxZoomLevel() != mapView.getZoomLevel());



	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

	MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.my_position_map_menu, menu);

        // Stored so toggleFollowMyPosition can change the icon of item 0.
        actionBarMenu = menu;
        	return true;

    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = false;
		
		// Only the my-position item is handled here; other items go to the superclass.
		if(item.getItemId() == R.id.show_my_position_actionbar_item){
		
			this.toggleFollowMyPosition();
			
			handled = true;
		}
		else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// Readings are ignored unless the active compass was turned on by tapping the default
		// compass.
		if (this.orientationStatus) {
			switch (event.sensor.getType()) {
	    	case Sensor.TYPE_ORIENTATION:
	    		/* Sensor values can fluctuate a lot, so the map is only rotated while the speed
	    		 * stays below lowThreshold and the azimuth changed by more than 2 degrees */
	    		double lowThreshold = 0.1;
	    		if (mSpeed < lowThreshold) {	    			
		    		float azimuth = event.values[0];	 		    			    			
	    			// Example: with 10 degrees applied, a reading of 11.5 is skipped, while 15
	    			// rotates the map to -15, so the map turns opposite to the device heading.
	    			if (Math.abs(azimuth - mAzimuthOrientation) > 2) {
	    				mAzimuthOrientation = azimuth;
	    				this.mapView.setMapOrientation(-mAzimuthOrientation);
	    				this.mapView.invalidate();	    			
	    			
	    			// create a rotation animation (reverse turn degree degrees)
	    			float degree = Math.round(event.values[0]);

	    			
                    RotateAnimation ra = new RotateAnimation(
                            currentDegree, 
                            -degree,
	                        Animation.RELATIVE_TO_SELF, 0.5f, 
	                        Animation.RELATIVE_TO_SELF, 
	                        0.5f);

                    // how long the animation will take place
                    ra.setDuration(210);

                    // keep the end state after the animation finishes
                    ra.setFillAfter(true);

                    // Start the animation
                    activeCompassCursor.startAnimation(ra);
                    // Saved so the next animation starts where this one ended.
                    currentDegree = -degree;
	    			}
	    		}
	 		    	
	    	default:
	    		

			}
		}
		
	}
	
	

	/**
	 * Asks the web service for the user's position when no cached fix exists, showing dialog 6
	 * while it runs and placing the marker and accuracy circle from the result.
	 */
	private class GetUserLocation extends AsyncTask<String, Void, Yl_UserLocationResult> {

		private Activity activity;
		private WebservicesProxy webservicesProxy;

		public GetUserLocation(Activity activity){
			this.activity = activity;
			// The web-service proxy is obtained once per task from the shared singleton.
			this.webservicesProxy = WebservicesProxySingleton.getInstance(activity);
		}


		@Override
		protected Yl_UserLocationResult doInBackground(String... params) {
			Log.d(activity.getResources().getString(R.string.app_name), "Background thread starting " + SessionIdManager.getSessionId());
			Yl_UserLocationResult  response = null;
			// Any failure is logged and yields null, which onPostExecute treats as no result.
			try {
				response = webservicesProxy.getWsUserLocation().getUserLocation();
			
			} catch (Exception e) {
				Log.e(activity.getText(R.string.app_name).toString(), e.getMessage(), e);
			}
			return response;
		}

		/**
		 * Replaces the activity used for logging, the progress dialog and the result; it is called
		 * when a recreated activity picks the task up.
		 */
		public void attach(Activity activity){
			this.activity = activity;
		}

		protected void onPreExecute(){
			activity.showDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
		}
		protected void onPostExecute(Yl_UserLocationResult userLocationResult){
			// Clears currentTask first, so a later onCreate does not reattach a finished task.
			currentTask = null;
			activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
			// A cancelled task or a null result leaves the map unchanged, but the dialog is still
			// removed.
			if(!isCancelled()){
				if(userLocationResult != null) {
					ShowMyPositionMapActivity screen = (ShowMyPositionMapActivity) activity;
					Point point = userLocationResult.getLocalisationResult().getCenter();
					double lat = point.getLa();
					double lon = point.getLo();							
					// Builds a Location from the returned center, stamped with the current time.
					location = new Location("dummyProvider");
					location.setTime(new Date().getTime());
					location.setLatitude(lat);
					location.setLongitude(lon);
					
					screen.position =  new GeoPoint(lat, lon);
					
					screen.myAccuracyOverlay.setAccuracy((int)userLocationResult.getLocalisationResult().getAccuracy());
					screen.myAccuracyOverlay.setLocation(screen.position);
					screen.myLocationMarker.setPosition(screen.position);
					// Zooms to 16 and animates to the fix, the same zoom a cached fix gets in
					// onCreate.
					screen.mapController.setZoom(16);
					screen.mapController.animateTo(screen.position);
					
				}
			}
		}

		/** A cancelled task skips onPostExecute, so the slot and the progress dialog are released here. */
		@Override
		protected void onCancelled() {
			currentTask = null;
			activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
		}
	}
}
