/*
 * Runs turn-by-turn guidance on a tile map for an itinerary passed in the launching intent.
 * onCreate builds a road from that itinerary and lays out the map, the compass and a panel showing
 * total distance, distance to the next step and a maneuver icon. Each GPS fix goes from
 * NavigationLocationListener to onMobiFineLocationChanged, which matches the position to the
 * nearest leg from currentStep onward and refreshes the panel. When no leg is close enough,
 * GetRouteTask asks the web service for a new itinerary, and notifyRouteUpdated swaps in the new
 * road. mRoad, currentStep and the two AtomicBoolean flags are shared by these paths and survive
 * recreation through the saved instance state.
 */
package com.telrinex.mobifine.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.SessionIdManager;
import com.telrinex.mobifine.itinerary.ItiResultDTO;
import com.telrinex.mobifine.itinerary.ItiRowDTO;
import com.telrinex.mobifine.itinerary.MobiFineRoadManager;
import com.telrinex.mobifine.itinerary.MobiFineRouteUpdatesListener;
import com.telrinex.mobifine.itinerary.RouteHelper;
import com.telrinex.mobifine.map.Lambert;
import com.telrinex.mobifine.map.MobiFineLocationListener;
import com.telrinex.mobifine.map.PointD;
import com.telrinex.mobifine.map.overlays.ItemsOverlay;
import com.telrinex.mobifine.map.overlays.ItineraryOverlay;
import com.telrinex.mobifine.map.overlays.MyLocationOverlay;
import com.telrinex.mobifine.map.overlays.TileOverlay;
import com.telrinex.mobifine.map.view.MapView;
import com.telrinex.mobifine.map.view.TileViewOverlay;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;
import com.telrinex.mobifine.rest.ws.map.LocAdress;
import com.telrinex.mobifine.rest.ws.map.Localisation;
import com.robert.maps.applib.kml.PoiPoint;
import com.robert.maps.applib.tileprovider.TileSource;
import com.robert.maps.applib.utils.CompassView;
import com.robert.maps.applib.utils.RException;
import com.robert.maps.applib.utils.Ut;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.andnav.osm.util.TypeConverter;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadLeg;
import org.osmdroid.util.GeoPoint;

/**
 * Implements both listener interfaces so the inner location listener can pass fixes to it and
 * GetRouteTask can hand it a replacement itinerary.
 */
public class NavigationMapActivity extends MobiFineActivity implements MobiFineLocationListener, MobiFineRouteUpdatesListener{
	private TileOverlay mTileOverlay = null;
	private boolean mShowOverlay = true;
	private String mMapId = null;
	private String mOverlayId = "";
	private TileSource mTileSource;
	private PowerManager.WakeLock myWakeLock;
	private MyLocationOverlay mMyLocationOverlay;
	private MapView mMap;
	private boolean mAutoFollow = true;
	private boolean mGPSFastUpdate;
	/**
	 * Passed to ItineraryOverlay, which posts tile-loaded and error messages back to the UI thread
	 * through it.
	 */
	private Handler mCallbackHandler = new MainActivityCallbackHandler();
	private NavigationLocationListener mLocationListener;
	/**
	 * Speed of the latest fix; the compass listener rotates the map only while this is exactly 0.
	 */
	private float mLastSpeed;
	private ItiResultDTO itiResultDTO;
	private View navigationInfo;
	private TextView nextStepDistanceTxt;
	private ImageView nextStepDirectionImg;
	private ItemsOverlay itemsOverlay;
	private ItineraryOverlay mItineraryOverlay;
	private Road mRoad;
	/**
	 * Index into mRoad.mLegs of the leg being followed; the node at currentStep+1 supplies the
	 * next maneuver icon, and the leg search never goes back below this index.
	 */
	private int currentStep = 0;
	/**
	 * Set when a reroute request starts, cleared in GetRouteTask.onPostExecute and
	 * notifyRouteUpdated, so at most one request is in flight.
	 */
	private AtomicBoolean isCalculatingNewRoute = new AtomicBoolean(false);
	/**
	 * Converts latitude and longitude to planar XY so checkLeg can measure point-to-segment
	 * distances.
	 */
	private Lambert lambert = new Lambert();
	/**
	 * Once true, onMobiFineLocationChanged ignores every later fix.
	 */
	private AtomicBoolean hasArrived = new AtomicBoolean(false);
	private SensorManager mOrientationSensorManager;
	private CompassView mCompassView;
	private boolean mCompassEnabled;
	/**
	 * Smoothed bearing carried between updateBearing calls.
	 */
	private float mLastBearing;
	
	/*******************************************************
						Compass
	********************************************************/
	private final SensorEventListener mListener = new SensorEventListener() {
	    // -1 means the display rotation has not been read yet; it is fetched once, on the first
	    // sensor event.
	    private int iOrientation = -1;

	    public void onSensorChanged(SensorEvent event) {
	    	if (iOrientation < 0){
	    		iOrientation = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
	    	}
	        // The compass view follows the sensor on every event, whether or not mCompassEnabled
	        // is set.
	        mCompassView.setAzimuth(event.values[0] + iOrientation*0);
	        mCompassView.invalidate();

	        if (mCompassEnabled){
	        	// While moving, onLocationChanged sets the map bearing from GPS, so the sensor
	        	// only turns the map when the last fix reported zero speed.
	        	if (mLastSpeed == 0)	//use sensor only if speed = 0
	        	{
	        		mMap.setBearing(updateBearing(event.values[0]) + iOrientation*0);
	        		mMap.invalidate();
	        	}
	        }
	    }

	    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	    }
	};
	
	
	/**
	 * Handles all the messages coming from the overlays.
	 *
	 */
	private class MainActivityCallbackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Tile-load success repaints the map, user_moved_map is ignored, and an error message
			// becomes a toast only when it carries an object.
			switch(msg.what) {
			case Ut.MAPTILEFSLOADER_SUCCESS_ID:
				mMap.postInvalidate();
				break;
				
			case R.id.user_moved_map:
				break;
				
			case Ut.ERROR_MESSAGE: {
				if (msg.obj != null) {
					Toast.makeText(NavigationMapActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
				break;
			}
			}
		}
	}
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // currentTask outlives this instance, so a GetRouteTask still running across recreation is
        // pointed at the new activity and its result reaches a live listener.
        if(currentTask != null && currentTask instanceof GetRouteTask){
        	((GetRouteTask) currentTask).attach(this);
        }
        // The intent must carry the "itinerary", "map_center" and "zoom" extras.
        itiResultDTO = (ItiResultDTO) getIntent().getExtras().getSerializable("itinerary");
        GeoPoint center = getIntent().getExtras().getParcelable("map_center");
        int zoom = getIntent().getExtras().getInt("zoom");
        
        // Must run before any use of mMap, mCompassView or the navigation panel views below.
        createContentView();
        MobiFineRoadManager roadManager = new MobiFineRoadManager(itiResultDTO);
        // Restored state takes precedence over the intent's center and zoom; coordinates are
        // stored as E6 integers, as written in onSaveInstanceState.
        if(savedInstanceState != null){
        	mRoad = savedInstanceState.getParcelable("road");
        	currentStep = savedInstanceState.getInt("current_step");
        	mMap.getController().setCenter(new org.andnav.osm.util.GeoPoint(savedInstanceState.getInt("latitude"), savedInstanceState.getInt("longitude")));
        	mMap.getController().setZoom(savedInstanceState.getInt("zoom_level"));
        	isCalculatingNewRoute.set(savedInstanceState.getBoolean("is_calculating_route"));
        	hasArrived.set(savedInstanceState.getBoolean("has_arrived"));
        }else{
	        mMap.getController().setCenter(new org.andnav.osm.util.GeoPoint(center.getLatitudeE6(), center.getLongitudeE6()));
	        mMap.getController().setZoom(zoom); 
        }

        // The road is built from the itinerary only when none was restored, which avoids
        // recomputing it after rotation.
        if(mRoad == null){
        	mRoad = roadManager.getRoad(new ArrayList<GeoPoint>(roadManager.getWayPoints()));
        }
        
        // Needs both mRoad and the inflated panel, so it has to follow createContentView and the
        // road setup.
        displayRoutingInfoOnScreen();
        mItineraryOverlay = new ItineraryOverlay(this, roadManager.getWayPoints(), mCallbackHandler);
        List<PoiPoint> itemList = new ArrayList<PoiPoint>();
        // Start and finish pins use the first and last points of mRouteHigh, so the road must have
        // at least one point here.
        PoiPoint start = new PoiPoint("", "", new org.andnav.osm.util.GeoPoint(mRoad.mRouteHigh.get(0).getLatitudeE6(), mRoad.mRouteHigh.get(0).getLongitudeE6()), R.drawable.start_pin);
        itemList.add(start);
        PoiPoint arrival = new PoiPoint("", "", new org.andnav.osm.util.GeoPoint(mRoad.mRouteHigh.get(mRoad.mRouteHigh.size()-1).getLatitudeE6(), mRoad.mRouteHigh.get(mRoad.mRouteHigh.size()-1).getLongitudeE6()), R.drawable.finish_pin);
        itemList.add(arrival);
        itemsOverlay = new ItemsOverlay(this, null, false, itemList);
        
        //location
        mLocationListener = new NavigationLocationListener(this); 
        
      //compass
        mOrientationSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Nothing in this class sets this to true, so the orientation sensor is not registered in
        // onResume and the compass view stays hidden.
        mCompassEnabled = false;
        mCompassView.setVisibility(mCompassEnabled ? View.VISIBLE : View.INVISIBLE);
        
        // With fast update on, getBestProvider requests GPS fixes with a minimum time and distance
        // of 0.
        mGPSFastUpdate = true;
        setAutoFollow(mAutoFollow, true);
        
        // Must exist before fillOverlays, which adds it without a null check.
        mMyLocationOverlay = new MyLocationOverlay(this);
        
        // mTileOverlay is still null here; onResume calls setTileSource, which rebuilds the list
        // again with the tile overlay.
        fillOverlays();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// These keys mirror the ones read back in onCreate.
    	outState.putInt("latitude", mMap.getMapCenter().getLatitudeE6());
    	outState.putInt("longitude", mMap.getMapCenter().getLongitudeE6());
    	outState.putInt("zoom_level", mMap.getZoomLevel());
    	outState.putParcelable("road", mRoad);
    	outState.putInt("current_step", currentStep);
    	outState.putBoolean("is_calculating_route", isCalculatingNewRoute.get());
    	outState.putBoolean("has_arrived", hasArrived.get());
    }
    
    /**
     * Create the content view for this Android activity: the map, the compass
     * and the navigation info panel.
	 * @return the map area layout
     */
    private View createContentView() {
        // Builds the map view in code and adds it to map_area, then stacks the compass and
        // navigation panel over it; only onCreate calls this and it ignores the returned layout.
        this.setContentView(R.layout.navigation_map_layout);

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        final RelativeLayout rl = (RelativeLayout) findViewById(R.id.map_area);

        // A pref_zoomctrl value of 2 puts the compass at the map's bottom edge, any other number
        // at the top; a non-numeric value throws NumberFormatException.
        final int sideBottom = Integer.parseInt(pref.getString("pref_zoomctrl", "1"));
		
		mMap = new MapView(this, Integer.parseInt(pref.getString("pref_zoomctrl", "1")), 1);
		// The id lets the compass and panel use ALIGN_TOP or ALIGN_BOTTOM rules relative to the
		// map.
		mMap.setId(R.id.main);
		
        final RelativeLayout.LayoutParams pMap = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);	                
        rl.addView(mMap, pMap);

        mCompassView = new CompassView(this, sideBottom != 2);
        mCompassView.setVisibility(mCompassEnabled ? View.VISIBLE : View.INVISIBLE);
        final RelativeLayout.LayoutParams compassParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		compassParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		compassParams.addRule(sideBottom == 2 ? RelativeLayout.ALIGN_BOTTOM : RelativeLayout.ALIGN_TOP, R.id.main);

        rl.addView(mCompassView, compassParams);

        
        // Inflated without a parent; its layout params are supplied when it is added to the
        // layout.
        navigationInfo = LayoutInflater.from(this).inflate(R.layout.navigation_info_layout, null);
        nextStepDirectionImg = (ImageView) navigationInfo.findViewById(R.id.next_step_direction);
        nextStepDistanceTxt = (TextView) navigationInfo.findViewById(R.id.next_step_distance);
        final RelativeLayout.LayoutParams navigationInfoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		navigationInfoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		navigationInfoParams.addRule(RelativeLayout.ALIGN_TOP, R.id.main);
        rl.addView(navigationInfo, navigationInfoParams);
        
        return rl;
    }

    /**
     * Rebuilds the overlay list from scratch so repeated calls from onCreate, onResume and
     * setTileSource never duplicate entries; tiles are drawn first and the location marker last,
     * on top.
     */
    private void fillOverlays() {
		mMap.getOverlays().clear();
		if (mTileOverlay != null) {
	        mMap.getOverlays().add(mTileOverlay);
		}
        
        if(mItineraryOverlay != null){
        	mMap.getOverlays().add(mItineraryOverlay);
        }
        
        if(itemsOverlay != null){
        	mMap.getOverlays().add(itemsOverlay);
        }
        
        mMap.getOverlays().add(mMyLocationOverlay);
	}

	/**
	 * Only stores the flag and optionally toasts; onLocationChanged reads mAutoFollow on each fix.
	 */
	private void setAutoFollow(boolean autoFollow, boolean supressToast) {
        mAutoFollow = autoFollow;
        if (mAutoFollow) {
        	if (!supressToast) {
		        Toast.makeText(this, R.string.auto_follow_enabled, Toast.LENGTH_SHORT).show();
        	}
        } else {
        	if (!supressToast) {
        		Toast.makeText(this, R.string.auto_follow_disabled, Toast.LENGTH_SHORT).show();
        	}
        }
	}
	@Override
    protected void onResume() {
		// The map id is fixed for this screen and handed to setTileSource, then cleared.
		mMapId = "telrinex";
        setTileSource(mMapId, mOverlayId, mShowOverlay);
		mMapId = null;
		
		fillOverlays();
		
		if (mCompassEnabled){
			mOrientationSensorManager.registerListener(mListener, 
					mOrientationSensorManager.
					getDefaultSensor(Sensor.TYPE_ORIENTATION), 
					SensorManager.SENSOR_DELAY_UI);
		}
		
        if (mItineraryOverlay != null) mItineraryOverlay.setStopDraw(false);
        
		// getBestProvider removes any earlier registration before requesting GPS updates; onPause
		// removes them again.
		mLocationListener.getBestProvider();
		final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Keeps the screen bright while resumed; a new lock is acquired on each resume and
		// released in onPause.
		myWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "RMaps");
		myWakeLock.acquire();
		
		super.onResume();
    }
	
    @Override
	protected void onRestart() {
    	// Clears the itinerary overlay's track when the activity comes back from being stopped.
    	if (mItineraryOverlay != null) mItineraryOverlay.clearTrack();
		super.onRestart();
	}

	@Override
    protected void onPause() {
		// Saves map name, overlay id, center, compass and auto-follow to the activity preferences
		// and to a shared "MapName" preferences file, then releases sensors, tiles and GPS.
		final org.andnav.osm.util.GeoPoint p = mMap.getMapCenter();

		SharedPreferences uiState = getPreferences(0);
		SharedPreferences.Editor ed = uiState.edit();
		ed.putString("MapName", mTileSource.ID);
		// Without a separate tile overlay, the overlay name is taken from the tile source itself.
		ed.putString("OverlayID", mTileOverlay == null ? mTileSource.getOverlayName() : mTileOverlay.getTileSource().ID);
		ed.putInt("Latitude", p.getLatitudeE6());
		ed.putInt("Longitude", p.getLongitudeE6());
		ed.putBoolean("CompassEnabled", mCompassEnabled);
		ed.putBoolean("AutoFollow", mAutoFollow);
		ed.putString("app_version", Ut.getAppVersion(this));
		ed.commit();

		ed =  getSharedPreferences("MapName",MODE_PRIVATE).edit();
		ed.putString("MapName", mTileSource.ID);
		ed.putInt("Latitude", p.getLatitudeE6());
		ed.putInt("Longitude", p.getLongitudeE6());
		ed.putBoolean("CompassEnabled", mCompassEnabled);
		ed.putBoolean("AutoFollow", mAutoFollow);
		ed.commit();
		
		// Balances the acquire done in onResume.
		if (myWakeLock != null) myWakeLock.release();
		if (mOrientationSensorManager != null) mOrientationSensorManager.unregisterListener(mListener);
		
		// The source is freed and nulled here; onResume builds a fresh one through setTileSource.
		if (mTileSource != null) mTileSource.Free();
		mTileSource = null;
		
		if (mTileOverlay != null) mTileOverlay.Free();
		
		// Stops GPS so no fixes reach the activity while paused.
		mLocationListener.getLocationManager().removeUpdates(mLocationListener);
		
		super.onPause();
	}
    @Override
    protected void onDestroy() {
        // Frees every overlay on the map, including tile, itinerary, pin and location overlays.
        for(final TileViewOverlay osmvo : mMap.getOverlays()){
        	osmvo.Free();
        }
        if (mTileSource != null){
        	mTileSource.Free();
        }
		mTileSource = null;
		mMap.setMoveListener(null);

        super.onDestroy();
    }
    
    /**
     * @param aMapId null means that current value will be used
     * @param aOverlayId null means that the current overlay will be used
     * @param aShowOverlay whether the overlay is shown
     */
	private void setTileSource(String aMapId, String aOverlayId, boolean aShowOverlay) {
		// A null map id keeps the current source's id, defaulting to "telrinex" when there is none.
		String mapId = aMapId == null ? (mTileSource == null ? "telrinex" : mTileSource.ID) : aMapId;
		// A null overlay id keeps the stored mOverlayId.
		String overlayId = aOverlayId == null ? mOverlayId : aOverlayId;
		String lastMapID = mTileSource == null ? "telrinex" : mTileSource.ID;
		
		if (mTileSource != null) mTileSource.Free();
		// A non-empty overlay id with aShowOverlay builds a combined source; otherwise a plain
		// source is built and any previous tile overlay is released. onResume passes "" here, so
		// it takes the plain branch.
		if (overlayId != null && overlayId.equalsIgnoreCase("") == false && aShowOverlay) {
			mOverlayId = overlayId;
			// A failed construction leaves mTileSource null, which the fallback further down
			// handles.
			try {mTileSource = new TileSource(this, mapId, overlayId);}catch (RException e) {mTileSource = null;e.printStackTrace();} catch (Exception e2) {mTileSource = null;e2.printStackTrace();}
		}else{
			if (mTileOverlay != null) {
				mTileOverlay.Free();
				mTileOverlay = null;
			}
			try {
				mTileSource = new TileSource(this, mapId, aShowOverlay);
				mShowOverlay = aShowOverlay;
				if (mapId != lastMapID) mOverlayId = "";
			}catch (RException e) {mTileSource = null;e.printStackTrace();} catch (Exception e2) {mTileSource = null;e2.printStackTrace();}
		}
		
		// When the new source provides an overlay source, the existing TileOverlay is reused or
		// one is created on the map's tile view.
		if (mTileSource != null) {
			final TileSource overlay = mTileSource.getTileSourceForTileOverlay();
			if (overlay != null) {
				if (mTileOverlay == null) {
					mTileOverlay = new TileOverlay(mMap.getTileView(), true);
				}
				mTileOverlay.setTileSource(overlay);
			}else{
				if (mTileOverlay != null) {	//previous tilesource was with overlay
					mTileOverlay.Free();
					mTileOverlay = null;
				}
				//tilesource without overlay
			}
		}else{
			// Falls back to a "mapnik" source; its exceptions are swallowed, so mTileSource can
			// still be null when handed to the map.
			try {mTileSource = new TileSource(this, "mapnik");}catch (SQLiteException e) {} catch (RException e) {}
		}
		mMap.setTileSource(mTileSource);
		
		// Re-adds overlays so a created or removed tile overlay shows up.
		fillOverlays();
	}
	
	/**
	 * Smooths compass readings: changes under 1 degree keep the last bearing, changes of 90 or
	 * more jump straight to the reading, and anything between moves by 90*(d/90)^2. Example: last
	 * 350, reading 10, folded deviation 20, step 90*(20/90)^2 ≈ 4.44, result ≈ 354.44.
	 */
	private float updateBearing(float currentOrientation){
		float bearing = currentOrientation;
		float deviation = bearing-mLastBearing;
		// Deviation is folded so a jump across 0/360, e.g. 350 to 10, is treated as a 20 degree
		// turn, not a 340 degree one.
		if (Math.abs(deviation) > 180) deviation -= Math.signum(deviation)*360;
		// This branch returns the old bearing without touching mLastBearing.
		if (Math.abs(deviation) < 1) bearing = mLastBearing;
		else if (Math.abs(deviation) >= 90) mLastBearing = bearing;
		else{
			// Small deviations shrink quadratically (30 degrees moves 10), which damps sensor
			// jitter; the loops below keep the result within 0 to 360.
			mLastBearing += 90*Math.signum(deviation)*Math.pow(Math.abs(deviation)/90, 2);
			while(mLastBearing > 360)mLastBearing -= 360;
			while(mLastBearing < 0)mLastBearing += 360;
			bearing = mLastBearing;
		}
		return bearing;
	}

	/**
	 * Needs at least two itinerary rows, with row 1 giving the first step distance, and a node at
	 * currentStep+1 in mRoad.mNodes.
	 */
	private void displayRoutingInfoOnScreen(){
        ((TextView)navigationInfo.findViewById(R.id.total_distance)).setText(itiResultDTO.getTotDistance());
        nextStepDistanceTxt.setText(itiResultDTO.getRows()[1].getDistance());
        nextStepDirectionImg.setImageResource(getManeuverCode(mRoad.mNodes.get(currentStep+1).mManeuverType));
	}
	
	/**
	 * Maps the itinerary's maneuver drawable ids stored in mManeuverType to the larger panel
	 * icons; any other value shows the forward arrow.
	 */
	private int getManeuverCode(int maneuverType){
		int res;
		switch (maneuverType) {
		case R.drawable.iti_map_left:
			res = R.drawable.navigation_left;
			break;
		case R.drawable.iti_map_right:
			res = R.drawable.navigation_right;
			break;
		case R.drawable.iti_map_start:
			res = R.drawable.navigation_start;
			break;
		case R.drawable.iti_map_finish:
			res = R.drawable.navigation_finish;
			break;
		default:
			res = R.drawable.navigation_forward;
			break;
		}
		return res;
	}
	
	/**
	 * Remaining distance to the end of the matched leg: the polyline length from positionOnLeg to
	 * the leg's end node, plus the straight line from the fix to the point at positionOnLeg.
	 */
	private void updateRouteInfo(Location location, CheckLegResult result){
		double distance = 0; 
		int startIndex = result.positionOnLeg;
		int endIndex =  mRoad.mLegs.get(result.legIndex).mEndNodeIndex;
		for (int i = startIndex; i < endIndex; i++) {
			distance += mRoad.mRouteHigh.get(i).distanceTo(mRoad.mRouteHigh.get(i+1));
		}
		// GeoPoint.distanceTo returns meters, which the unit choice below relies on.
		distance += new GeoPoint(location.getLatitude(),location.getLongitude()).distanceTo(mRoad.mRouteHigh.get(startIndex));

		String unit;
		// 1234.567 m becomes 1.23 Km after the rounding below; 845.678 m becomes 845.68 m.
		if(distance >= 1000){
			unit = " Km";
			distance = distance / 1000;
		}else{
			unit = " m";
		}
		distance = Math.round(distance * 100) / 100.0;
		nextStepDistanceTxt.setText(distance + unit);
        nextStepDirectionImg.setImageResource(getManeuverCode(mRoad.mNodes.get(currentStep+1).mManeuverType));
	}

	@Override
	public void onMobiFineLocationChanged(Location location) {
		// arrivedToDestination sets hasArrived as a side effect, so after arrival later fixes
		// return at the first check.
		if(hasArrived.get() || arrivedToDestination(location)){
			return;
		}
		// Projected once per fix and reused for every segment test in checkLeg.
		PointD pointC = lambert.getXY(location.getLatitude(), location.getLongitude());
		// Legs are scanned from currentStep forward. A non-last leg within 20 is compared with the
		// next leg, and the closer one wins, which handles the junction between legs; the last leg
		// only needs to be within 20.
		for(int i = currentStep;i<mRoad.mLegs.size();i++){
			RoadLeg leg = mRoad.mLegs.get(i);
			CheckLegResult result = checkLeg(leg, pointC, i);
			if(i < mRoad.mLegs.size()-1){				
				if(result.distance != Double.MAX_VALUE && result.distance < 20){
					//consider next leg
					CheckLegResult nextResult = checkLeg(mRoad.mLegs.get(i+1), pointC, i+1);
					if(nextResult.distance != Double.MAX_VALUE && nextResult.distance < result.distance){
						currentStep = i+1;
						updateRouteInfo(location, nextResult);
						return;
					}else{
						currentStep = i;
						updateRouteInfo(location, result);
						return;
					}					
				}
			}else{
				if(result.distance != Double.MAX_VALUE && result.distance < 20){
					currentStep = i;
					updateRouteInfo(location, result);
					return;
				}
			}
		}
		// off the route: compute a new one from the current position
		GeoPoint start = new GeoPoint(location.getLatitude(),location.getLongitude());
		// The destination is the last row of the current itinerary, so a reroute always aims at
		// the original end point.
		ItiRowDTO point = itiResultDTO.getRows()[itiResultDTO.getRows().length -1];
		GeoPoint arrival = new GeoPoint(point.getLatitude(), point.getLongitude());
		recalculateRoute(start, arrival);
	}
	


	private void recalculateRoute(GeoPoint start, GeoPoint arrival) {
		// Only one route request runs at a time; the flag is cleared when the request's answer
		// comes back, a failure included, so a later departure from the route asks again.
		if(!isCalculatingNewRoute.get()){
			isCalculatingNewRoute.set(true);
			currentTask = new GetRouteTask(start, arrival,this).execute();
		}
	}

	/**
	 * Arrival means within 20 m of the last route point; the toast is shown once because callers
	 * stop calling this after hasArrived turns true.
	 */
	private synchronized boolean arrivedToDestination(Location location){
		GeoPoint currentPoint = new GeoPoint(location.getLatitude(),location.getLongitude());
		GeoPoint lastPoint = mRoad.mRouteHigh.get(mRoad.mRouteHigh.size()-1);
		hasArrived.set (currentPoint.distanceTo(lastPoint) <= 20);
		if(hasArrived.get()){
			Toast.makeText(this, "Vous êtes arrivé", Toast.LENGTH_LONG).show(); 
		}
		return hasArrived.get();
	}
	
	/**
	 * Finds the segment of the leg closest to the projected fix; distance stays at
	 * Double.MAX_VALUE when no segment qualifies, which callers treat as not near.
	 */
	private CheckLegResult checkLeg(RoadLeg leg , PointD pointC, int legIndex){
		CheckLegResult result = new CheckLegResult(legIndex);
		// Segments run from the start node up to the one reaching mEndNodeIndex.
		for(int k =leg.mStartNodeIndex; k < leg.mEndNodeIndex ; k ++ ){
			GeoPoint geoPointA = mRoad.mRouteHigh.get(k);
			GeoPoint geoPointB = mRoad.mRouteHigh.get(k+1); 
			// E6 integers are divided back to degrees before projection, matching the degrees
			// passed for the fix.
			PointD pointA = lambert.getXY(geoPointA.getLatitudeE6()/ 1000000.0, geoPointA.getLongitudeE6()/ 1000000.0);
			PointD pointB = lambert.getXY(geoPointB.getLatitudeE6()/ 1000000.0, geoPointB.getLongitudeE6()/ 1000000.0);
			double dist = RouteHelper.getProjectionPoint(pointA, pointB, pointC);
			// A result of -1 from getProjectionPoint is skipped; the shortest distance over all
			// segments is kept, with the end of the segment that gave it.
			if (dist != -1 && dist < result.distance){
				result.distance = dist;
				// Index in mRouteHigh of the chosen segment's end point, the first route point
				// still ahead; updateRouteInfo measures from there.
				result.positionOnLeg = k + 1;
			}
		}
		return result;
	}
	@Override
	public void onMobiFineLocationUpdated(Localisation localisation) {
	}

	@Override
	public void notifyRouteUpdated(ItiResultDTO itiResultDTO) {
		this.itiResultDTO = itiResultDTO;
		// The old overlay is removed first so only one route is drawn.
		mMap.getOverlays().remove(mItineraryOverlay);
		mRoad = null;
		currentStep = 0;
		isCalculatingNewRoute.set(false);
		
        MobiFineRoadManager roadManager = new MobiFineRoadManager(itiResultDTO);

        mRoad = roadManager.getRoad(new ArrayList<GeoPoint>(roadManager.getWayPoints()));
        displayRoutingInfoOnScreen();
        mItineraryOverlay = new ItineraryOverlay(this, roadManager.getWayPoints(), mCallbackHandler);
        mMap.getOverlays().add(mItineraryOverlay);
	}
	
	/**
	 * Result of checkLeg: the shortest distance found, the route index just past the closest
	 * segment, and the leg tested.
	 */
	private class CheckLegResult
	{
		public CheckLegResult(int legIndex){
			this.legIndex = legIndex;
		}
		public double distance = Double.MAX_VALUE;
		public int positionOnLeg;
		public int legIndex;
	}
	
	/**
	 * Feeds GPS fixes to the location overlay and to the activity, and recenters and rotates the
	 * map when auto-follow is on.
	 */
	private class NavigationLocationListener implements LocationListener {
		public static final String GPS = "gps";
		private MobiFineLocationListener listener; 
		public NavigationLocationListener(MobiFineLocationListener listener){
			this.listener = listener;
		}
		@Override
		public void onLocationChanged(final Location loc) {
			mMyLocationOverlay.setLocation(loc);
			// The listener is the activity, so route matching runs before the map is recentered.
			listener.onMobiFineLocationChanged(loc);
			Ut.d("onLocationChanged " + loc.getProvider());
			// Stored for the compass listener, which rotates the map only at zero speed.
			mLastSpeed = loc.getSpeed();
			if (mAutoFollow) {
				// Bearing is taken from GPS only above 0.5 m/s; at lower speed the map keeps its
				// last bearing.
				if (loc.getSpeed()>0.5) mMap.setBearing(loc.getBearing());
				mMap.getController().setCenter(TypeConverter.locationToGeoPoint(loc));
			}else{
				mMap.invalidate();
			}
		}
		@Override
		public void onProviderDisabled(final String provider) {
			Ut.d("onProviderDisabled " + provider);
			// Provider changes re-run registration so updates resume when GPS comes back.
			getBestProvider();
		}
		@Override
		public void onProviderEnabled(final String provider) {
			Ut.d("onProviderEnabled " + provider);
			getBestProvider();
		}
		@Override
		public void onStatusChanged(final String provider, final int status, final Bundle extras) {
	    	Ut.d("onStatusChanged " + provider);
	    	Ut.d(provider + " status: " + status + " cnt: " + extras.getInt("satellites", Integer.MIN_VALUE));
		}
		
		private LocationManager getLocationManager(){
			return (LocationManager) NavigationMapActivity.this.getSystemService(LOCATION_SERVICE);
		}
		/**
		 * Requests updates only from the GPS provider; with GPS disabled, nothing is registered
		 * and no fixes arrive until it is enabled again.
		 */
		private void getBestProvider() {
			int minUpdTime = 0;
			int minUpdDist = 0;
			if (!mGPSFastUpdate) {
				// Slow mode asks for fixes at most every 2000 ms and 20 m.
				minUpdTime = 2000;
				minUpdDist = 20;
			}
			getLocationManager().removeUpdates(NavigationMapActivity.this.mLocationListener);
			if (getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Ut.d("GPS Provider Enabled");
				getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, minUpdTime, minUpdDist, NavigationMapActivity.this.mLocationListener);
			} else {
				Ut.d("NO Provider Enabled");
			}
		}
	}
	
	/**
	 * Calls the itinerary web service off the UI thread with the start and arrival as E6 LocAdress
	 * values, route type 0 and no tolls, and returns the result to its listener.
	 */
	private class GetRouteTask extends AsyncTask<String, Void, ItiResultDTO> { 
        private WebservicesProxy webservicesProxy;
        private GeoPoint start, arrival;
        private int itiType = 0;
        private boolean toll = false;
        private MobiFineRouteUpdatesListener listener;
        
        public GetRouteTask( GeoPoint start, GeoPoint arrival, MobiFineRouteUpdatesListener listener) { 
        	this.webservicesProxy = WebservicesProxySingleton.getInstance(NavigationMapActivity.this);
        	this.start = start;
        	this.arrival = arrival;
        	this.listener = listener;
        } 
        
        /**
         * Called from onCreate after recreation so the result goes to the new activity instead of
         * the destroyed one.
         */
        public void attach(MobiFineRouteUpdatesListener listener){
        	this.listener = listener;
        }
        @Override 
        protected ItiResultDTO doInBackground(String... args) { 
            Log.d(getResources().getString(R.string.app_name), "Background thread starting " + SessionIdManager.getSessionId()); 
            ItiResultDTO res = null;
			
            try {
				res = webservicesProxy.getWsIti().getItiResult(new LocAdress(start.getLatitudeE6(), start.getLongitudeE6()), new LocAdress(arrival.getLatitudeE6(), arrival.getLongitudeE6()), itiType, toll);
            } catch (Exception e) {
            	// Exceptions are logged and swallowed; the null result is reported in
            	// onPostExecute as a connection error.
            	Log.e(getResources().getString(R.string.app_name), e.getMessage(), e);
			}  
            return res;
        }         
        
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.computing_route), Toast.LENGTH_LONG).show();
        }
        
        /** 
         * Called once the background activity has completed 
         */ 
        @Override 
        protected void onPostExecute(ItiResultDTO result) {  
			
        	// Clears the shared task so a recreated activity does not reattach a finished task,
        	// and clears the reroute flag on the listener, which must be a NavigationMapActivity.
        	NavigationMapActivity.currentTask = null;
        	((NavigationMapActivity) listener).isCalculatingNewRoute.set(false);
        	// A cancelled task shows nothing and does not update the route, though the flag above
        	// is still cleared.
        	if ( !isCancelled() ){
	            if (result == null) {
	            	Toast.makeText(getApplicationContext(),getResources().getString(R.string.connexion_routing_error) , Toast.LENGTH_LONG).show();
	            } else if(!result.getError().equals("")){
	            	Toast.makeText(getApplicationContext(),getResources().getString(R.string.location_routing_error) , Toast.LENGTH_LONG).show();
	            } else {
	            	// On success the listener swaps in the new road through notifyRouteUpdated.
	            	this.listener.notifyRouteUpdated(result);
	            }
        	}
        }        
   }
	
}
