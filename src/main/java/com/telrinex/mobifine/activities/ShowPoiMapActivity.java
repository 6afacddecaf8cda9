/*
 * Shows a map of points of interest passed in through the Intent extras, with a location overlay,
 * long-press reverse geocoding and an optional compass mode that rotates the map. onCreate reads
 * the extras and builds the overlays in draw order: location, then POI markers, then the touch
 * events overlay. The follow-location flag is shared between onCreate, onResume, the menu handler
 * and onSaveInstanceState. onResume and onPause turn the location provider and orientation sensor
 * on and off as a pair. While compass mode is on, onSensorChanged sets the map rotation from the
 * heading.
 */
package com.telrinex.mobifine.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.Activities;
import com.telrinex.mobifine.map.TelrinexTileSource;
import com.telrinex.mobifine.map.PoiInfoWindow;
import com.telrinex.mobifine.map.RevGeoTask;
import com.telrinex.mobifine.map.overlays.MyResourceProxy;
import com.telrinex.mobifine.poi.PoiContextMenuHelper;
import com.telrinex.mobifine.rest.ws.address.Address;
import com.telrinex.mobifine.rest.ws.map.Point;
import com.telrinex.mobifine.rest.ws.poi.POI;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.osmdroid.views.util.constants.MapViewConstants;

public class ShowPoiMapActivity extends MobiFineActivity implements MapViewConstants, SensorEventListener {

    /**
     * Shared by the marker info windows, the long-press handler and the compass handlers, so it
     * must be assigned before any of them is built.
     */
    private MapView mapView;
    private ResourceProxy mResourceProxy;
    private MyLocationNewOverlay myLocationNewOverlay;
    private IMyLocationProvider myLocationProvider;
    private FolderOverlay poiMarkers;
    private IMapController mapController;
    /**
     * The point the map first centres on, and the target of returnToInitialPosition.
     */
    private GeoPoint position;

    private POI[] pois;
    /**
     * Toggled by toggleFollowMyPosition and re-applied in onResume, because onPause always turns
     * following off.
     */
    private boolean isFollowMyLocationEnabled = false;
    /**
     * The single reverse-geocoding marker; each long press replaces it rather than adding another.
     */
    private Marker revGeoMarker;
    private boolean favMode;
    private boolean proxyMode;
    /**
     * Stays null until onCreateOptionsMenu runs, so code that sets menu icons must check it first.
     */
    private Menu actionBarMenu;
    /**
     * Index into pois of the marker to highlight and open at start; -1 highlights none.
     */
    private int poiIndex = -1;
    private boolean hideAugmentedReality = false;

    private ImageView defaultCompass;
    private RelativeLayout activeCompassContainer;
    private ImageView activeCompassCursor;
	/**
	 * True while compass mode is active; onSensorChanged ignores sensor events when it is false.
	 */
	private boolean orientationStatus = false;
	private boolean myPositionSelected;

	protected Sensor mOrientation;
	private SensorManager mSensorManager;
	/**
	 * Last rotation applied to the compass cursor, stored so the next animation starts where the
	 * last one ended.
	 */
	private float currentDegree = 0f;
	private double mSpeed = 0d ;
	/**
	 * Last azimuth applied to the map, used to filter out small sensor changes.
	 */
	private float mAzimuthOrientation = 0f;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_map_layout);
        mapView = (MapView) findViewById(R.id.mapview);
        // getExtras() is dereferenced directly, so this activity must be started with an extras
        // bundle holding "position" and "pois".
        position = getIntent().getExtras().getParcelable("position");
        favMode = getIntent().getExtras().getBoolean("favMode");
        proxyMode = getIntent().getExtras().getBoolean("proxyMode");
        myPositionSelected = getIntent().getExtras().getBoolean("myPositionSelected");
        poiIndex = getIntent().getExtras().getInt("poi_index",-1);
        hideAugmentedReality = getIntent().getExtras().getBoolean("hideAugmentedReality");

        supportInvalidateOptionsMenu();

        mResourceProxy = new MyResourceProxy(this);
        myLocationProvider = new GpsMyLocationProvider(this);
        // The overlay draws the device location from the GPS provider; it is enabled and disabled
        // in onResume and onPause.
        myLocationNewOverlay = new MyLocationNewOverlay(myLocationProvider, mapView, mResourceProxy);
        myLocationNewOverlay.setDrawAccuracyEnabled(true);
        mapView.getOverlays().add(this.myLocationNewOverlay);

        // Each entry is cast to POI below, so every element of "pois" must be a POI.
        Parcelable[] parcelables = getIntent().getExtras().getParcelableArray("pois");

        pois = new POI[parcelables.length];
        for (int i = 0 ; i < parcelables.length ; i++) {
            pois[i] = (POI)parcelables[i];
        }


        // Zoom is limited to levels 0 through 18, with 256-pixel PNG tiles fetched from the URL in
        // the string resources.
        ITileSource tileSource = new TelrinexTileSource(TileSourceFactory.MAPNIK, "Telrinex",
                ResourceProxy.string.unknown, 0, 18, 256, ".png", 
                getResources().getString(R.string.map_tiles_provider_url));

        mapView.setTileSource(tileSource);
        mapView.setBuiltInZoomControls(false);
        mapView.setMultiTouchControls(true);

        mapController = mapView.getController();
        // On a first launch the map opens at zoom 17 centred on the passed position. After a
        // restore it uses the zoom, centre and follow flag saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            mapController.setZoom(17);
            mapController.setCenter(position);
        } else {
            mapController.setZoom(savedInstanceState.getInt("zoom_level"));
            mapController.setCenter((GeoPoint)savedInstanceState.getParcelable("position"));
            isFollowMyLocationEnabled = savedInstanceState.getBoolean("is_follow_my_location");
            // The flag is inverted on purpose so that the toggle below inverts it back. That
            // leaves the saved value in place and also applies it to the overlay. For example, a
            // saved true becomes false here, and the toggle then sets it to true and turns
            // following on.
            isFollowMyLocationEnabled = !isFollowMyLocationEnabled;
            toggleFollowMyPosition();
        }

        if (pois != null) {
            // Only the drawable's intrinsic size is read, to size the rendered marker layout
            // below.
            Drawable d = getResources().getDrawable(R.drawable.poi_indicator);
            int width = d.getIntrinsicWidth();
            int height = d.getIntrinsicHeight();

            poiMarkers = new FolderOverlay(this);
            for ( int index = 0 ; index < pois.length ; index++) {
                POI poi = pois[index];
                Marker poiMarker = new Marker(mapView);
                poiMarker.setTitle(poi.getTitle());
                poiMarker.setSnippet(poi.getTel());
                poiMarker.setPosition(new GeoPoint(poi.getLa(), poi.getLo()));
                // Each marker gets its own info window, which also receives the whole POI array,
                // the marker folder and the mode flags passed in through the Intent.
                poiMarker.setInfoWindow(new PoiInfoWindow(mapView, this, pois, favMode, 
                        proxyMode, myPositionSelected, poiMarkers,hideAugmentedReality));

                View markerLayout = LayoutInflater.from(this).inflate(R.layout.poi_marker_layout, null);
                TextView markerTxt = (TextView) markerLayout.findViewById(R.id.poi_marker_number);
                ImageView poiIndicatorImg = ( ImageView ) markerLayout.findViewById(R.id.poi_indicator_img);
                // The POI at poiIndex uses the alternate indicator image, so it stands out from
                // the others.
                if (poiIndex == index) {
                    poiIndicatorImg.setImageResource(R.drawable.poi_indicator_odd);
                } else {
                    poiIndicatorImg.setImageResource(R.drawable.poi_indicator);
                }
                // A displayId of -1 means the marker shows no number.
                if (poi.getDisplayId() == -1) {
                    markerTxt.setText("");
                } else {
                    markerTxt.setText(String.valueOf(poi.getDisplayId()));
                }

                // The inflated layout is never attached to a window, so it is measured and laid
                // out by hand here. Its drawing cache is then captured as the marker's bitmap
                // icon.
                markerLayout.measure(width, height);
                markerLayout.layout(0, 0, width, height);
                markerLayout.setDrawingCacheEnabled(true);
                markerLayout.buildDrawingCache(true);

                poiMarker.setIcon(new BitmapDrawable(getResources(), markerLayout.getDrawingCache()));
                // Anchors the icon at its centre, so the middle of the image sits on the
                // coordinate.
                poiMarker.setAnchor(0.5f, 0.5f);
                // Attaches the POI to the marker so other code can get it back from the marker.
                poiMarker.setRelatedObject(poi);

                poiMarkers.add(poiMarker);
                
                // Opened only after the marker has been added to the folder, so the preselected
                // POI shows its details at start.
                if (poiIndex == index) {
                	poiMarker.showInfoWindow();
                }
            }

            // Added after the location overlay, so markers are drawn above the location indicator.
            mapView.getOverlays().add(poiMarkers);
        }


        MapEventsReceiver mReceive = new MapEventsReceiver(){

            @Override
            public boolean singleTapUpHelper(IGeoPoint p) {
                // Returns false, so taps pass on to other overlays such as the markers.
                return false;
            }

            @Override
            public boolean longPressHelper(IGeoPoint p) {

                Point coordinates = new Point(p.getLatitude(), p.getLongitude());

                // The previous reverse-geocoding marker is closed and removed first, so at most
                // one is ever on the map.
                if (revGeoMarker != null){
                    revGeoMarker.hideInfoWindow();
                    revGeoMarker.remove(mapView);
                }
                revGeoMarker = new Marker(mapView);
                revGeoMarker.setIcon(getResources().getDrawable(R.drawable.rev_geo_indicator));
                revGeoMarker.setPosition(new GeoPoint(coordinates.getLa(), coordinates.getLo()));

                revGeoMarker.setAnchor(0.5f, 0.5f);
                mapView.getOverlays().add(revGeoMarker);
                // Redraws at once, so the new marker appears before the address lookup returns.
                mapView.invalidate();

                // The task gets the coordinate, the map and the marker so it can attach the
                // address it finds. Its handle is kept in currentTask.
                currentTask = new RevGeoTask(ShowPoiMapActivity.this, coordinates, mapView, revGeoMarker).execute();

                return false;
            }          

        };


        // Added last, so it sits above the other overlays it was added after.
        MapEventsOverlay eventsOverlay = new MapEventsOverlay(this, mReceive);
        mapView.getOverlays().add(eventsOverlay);

        
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The deprecated orientation sensor is used; its values[0] is the azimuth in degrees.
		mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        defaultCompass = (ImageView)findViewById(R.id.defaultCompass);
        activeCompassContainer = (RelativeLayout)findViewById(R.id.activeCompassContainer);
        activeCompassCursor = (ImageView)findViewById(R.id.activeCompassCursor);
        // Turns compass mode on: the map is first reset to north, then onSensorChanged starts
        // rotating it.
        defaultCompass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mapView.setMapOrientation(0f);
				mapView.invalidate();
				defaultCompass.setVisibility(View.GONE);
				activeCompassContainer.setVisibility(View.VISIBLE);
				orientationStatus = true;		
			}
			
		});
        
        // Turns compass mode off and puts the map back to north, so it does not stay at the last
        // heading.
        activeCompassContainer.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View view) {
				mapView.setMapOrientation(0f);
				mapView.invalidate();
				activeCompassContainer.setVisibility(View.GONE);
				defaultCompass.setVisibility(View.VISIBLE);
				orientationStatus = false;
			}
			
		});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.poi_map_menu, menu);
        // Keeps the menu so toggleFollowMyPosition can change its icon later.
        actionBarMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.init_position_item:
                returnToInitialPosition();
                break;

            case R.id.my_position_item:
                toggleFollowMyPosition();
                break;

            default:
                result = super.onOptionsItemSelected(item);   
                break;
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the sensor is only listened to while the
        // activity is in the foreground.
        mSensorManager.registerListener(this, mOrientation , SensorManager.SENSOR_DELAY_NORMAL);
        this.myLocationNewOverlay.enableMyLocation();
        if (isFollowMyLocationEnabled) {
            // Following has to be turned back on, because onPause always turns it off whatever the
            // flag says.
            this.myLocationNewOverlay.enableFollowLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.myLocationNewOverlay.disableMyLocation();
        this.myLocationNewOverlay.disableFollowLocation();
        mSensorManager.unregisterListener(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves what onCreate restores: the current centre rather than the initial position, the
        // zoom, and the follow flag.
        outState.putParcelable("position", (GeoPoint) mapView.getMapCenter());
        outState.putInt("zoom_level", mapView.getZoomLevel());
        outState.putBoolean("is_follow_my_location", isFollowMyLocationEnabled);
    }
    /********** Action bar buttons handlers **************/

    /**
     * On button my position clicked
     */
    public void toggleFollowMyPosition() {
        // Flips the flag and applies the new state to the overlay at once. The icon is changed
        // only when the menu already exists.
        isFollowMyLocationEnabled = !isFollowMyLocationEnabled;

        if (isFollowMyLocationEnabled) {
            if ( actionBarMenu != null)
                this.actionBarMenu.getItem(1).setIcon(getResources().getDrawable(R.drawable.toolbar_myposition_active));
            this.myLocationNewOverlay.enableFollowLocation();
        } else {
            if ( actionBarMenu != null)
                this.actionBarMenu.getItem(1).setIcon(getResources().getDrawable(R.drawable.toolbar_myposition));
            this.myLocationNewOverlay.disableFollowLocation();
        }
    }

    /**
     * On button initial position clicked
     */
    public void returnToInitialPosition() {
        // Animates back to the position from the Intent, not to the location saved in a restored
        // state.
        mapView.getController().animateTo(position);
    }

    /**
     * On button + clicked
     * @param view
     */
    public void zoomIn(View view) {
        // Disables the + button once the map reaches its highest zoom, checked before and after
        // zooming in. For example, with a maximum of 18 and a current zoom of 17, one click zooms
        // to 18 and disables the button.
        if (mapView.getMaxZoomLevel() == mapView.getZoomLevel()) {
            view.setEnabled(false);
        } else {
            mapView.getController().zoomIn();

            if (mapView.getMaxZoomLevel() == mapView.getZoomLevel()) {
                view.setEnabled(false);
            }
        }

        // Re-enables the - button whenever the current zoom is above the minimum.
        findViewById(R.id.zoom_out).setEnabled((mapView.getMinZoomLevel() != mapView.getZoomLevel()) );
    }

    /**
     * On button - clicked
     * @param view
     */
    public void zoomOut(View view) {
        // Mirrors zoomIn: the - button is disabled once the minimum zoom is reached.
        if (mapView.getMinZoomLevel() == mapView.getZoomLevel()) {
            view.setEnabled(false);
        } else {
            mapView.getController().zoomOut();

            if (mapView.getMinZoomLevel() == mapView.getZoomLevel()) {
                view.setEnabled(false);
            }
        }

        findViewById(R.id.zoom_in).setEnabled((mapView.getMaxZoomLevel() != mapView.getZoomLevel()) );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // For request 22, the "startAdr" flag decides which address is the route's start. When
            // it is true, "address" is the origin and "poiAddress" the destination; otherwise they
            // are swapped. The route task is started again with the same request code.
            case Activities.SHOW_POI_MAP_ACTIVITY_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle resultBundle = data.getExtras();
                    Address fromAddress = (Address) resultBundle
                            .getSerializable("address");
                    Address toAddress = (Address) resultBundle
                            .getSerializable("poiAddress");
                    if (resultBundle.getBoolean("startAdr")) {
                        PoiContextMenuHelper.launchRouteTask(this, fromAddress,
                                toAddress,
                                Activities.SHOW_POI_MAP_ACTIVITY_CODE);

                    } else {
                        PoiContextMenuHelper.launchRouteTask(this, toAddress,
                                fromAddress,
                                Activities.SHOW_POI_MAP_ACTIVITY_CODE);
                    }
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (orientationStatus) {
				switch (event.sensor.getType()) {
					case Sensor.TYPE_ORIENTATION:
						// mSpeed is compared against 0.1 to gate rotation.
						if (mSpeed < 0.1) {
							
					    	float azimuth = event.values[0];
					    	
					    	// ignore azimuth changes of 2 degrees or less
					    	if (Math.abs(azimuth - mAzimuthOrientation) > 2.0f) {
					    		mAzimuthOrientation = azimuth;
				        		// The map turns by the negative azimuth, so the direction the
				        		// device faces points up. For example, a heading of 93 gives a map
				        		// orientation of -93.
				        		mapView.setMapOrientation(-mAzimuthOrientation);
				        		mapView.invalidate();
				        		
				        		// The rounded heading drives the cursor animation. For example,
				        		// 93.4 becomes 93, and the cursor rotates from currentDegree to
				        		// -93 about its centre.
				        		float degree = Math.round(event.values[0]);
				        
				        		RotateAnimation ra = new RotateAnimation(
				        		currentDegree, 
				        		-degree,
				        		Animation.RELATIVE_TO_SELF, 0.5f,
				        		Animation.RELATIVE_TO_SELF,0.5f);
				        		
				        		ra.setDuration(210);				        		 
				        		// Keeps the rotated cursor in place after the animation ends.
				        		// currentDegree is then updated so the next animation starts from
				        		// there.
				        		ra.setFillAfter(true);
				        		activeCompassCursor.startAnimation(ra);
				        		
				        		currentDegree = -degree;
				        	
					    	}
			        	}
						break;
					default:
						break;
				}
		}
			
	}
}
