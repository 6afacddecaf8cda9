/*
 * Shows a list of POIs passed in the launching intent as markers over a live camera preview and on
 * a radar, both positioned at the location from LocalizationHelper.getLastKnownLocation. Each POI
 * becomes two separate Point objects: one drawn by the eye-view renderer and one by the simple
 * renderer. Orientation callbacks update both views so markers follow the phone, and the seek bar
 * sets one distance cutoff for both views. Tapping a drawn marker opens a dialog whose choices
 * hand the shared pois array and the marker's index to PoiContextMenuHelper. The sensor runs from
 * onCreate/onResume until onPause.
 */
package com.telrinex.mobifine.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renralin.android.location.LocationFactory;
import com.renralin.android.orientation.Orientation;
import com.renralin.android.orientation.OrientationManager;
import com.renralin.android.point.Point;
import com.renralin.android.point.renderer.PointRenderer;
import com.renralin.android.point.renderer.impl.EyeViewRenderer;
import com.renralin.android.point.renderer.impl.SimplePointRenderer;
import com.renralin.android.ui.RenralinView;
import com.renralin.android.ui.CameraView;
import com.renralin.android.ui.EyeView;
import com.renralin.android.ui.RadarView;
import com.telrinex.mobifine.R;
import com.telrinex.mobifine.ar.PoiPoint;
import com.telrinex.mobifine.common.LocalizationHelper;
import com.telrinex.mobifine.poi.PoiContextMenuHelper;
import com.telrinex.mobifine.rest.ws.poi.POI;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * <code>ShowPoiCameraActivity</code> displays the Point Of Interest (POI)
 * list in a camera view. It also displays a radar showing who is the user and
 * who are other Points in the area.
 * 
 */
public class ShowPoiCameraActivity extends MobiFineActivity implements
		OrientationManager.OnOrientationChangedListener,
		RenralinView.OnPointPressedListener, SeekBar.OnSeekBarChangeListener {

	// Found PO's
	private POI[] pois;
	/**
	 * Taken from the last POI's getDistance (the last array element, not a computed maximum); used
	 * as the seek bar's upper bound and the initial cutoff of both views.
	 */
	private int maxDistance;

	private OrientationManager compass;
 
	private FrameLayout cameraFrame;
	private CameraView camera;

	private EyeView arView;
	private RadarView radarView;

	private int currentMaxDistance;

	// Location where the user stands - used for calculation angles and greater
	// circles over the surface of the Earth
	private Location userLocation;
	/**
	 * Markers for the camera overlay; they are also the only markers whose selection
	 * unselectAllPoints clears.
	 */
	private List<Point> points;

	private TextView maxDistanceText;

	private SeekBar maxDistanceSeekBar;
	/**
	 * Radar markers built from the same pois as points, but as distinct objects with their own
	 * renderer.
	 */
	private List<Point> radarPoints;
	
	float x,y,z;

	/**
	 * Sets up the application.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load in the found POI's from the previous activity (on click there)
		Parcelable[] parcelables = this.getIntent().getExtras()
				.getParcelableArray("pois");
		// Elements are cast one by one because casting the whole array to POI[] would throw when
		// its runtime type is Parcelable[].
		pois = new POI[parcelables.length];
		for (int i = 0; i < parcelables.length; i++) {
			pois[i] = (POI) parcelables[i];
		}

		// An empty POI array throws ArrayIndexOutOfBoundsException here. For distances 120, 450
		// and 900 the cutoff becomes 900.
		maxDistance = pois[pois.length - 1].getDistance();

		userLocation = LocalizationHelper.getLastKnownLocation(this);

		// View is in res/layout/renralin_ar.xml

		setContentView(R.layout.renralin_ar);

		maxDistanceText = (TextView) findViewById(R.id.maxDistanceText);

		maxDistanceSeekBar = (SeekBar) findViewById(R.id.maxDistanceSeekBar);
		// The seek bar range is 0..maxDistance, shown to the user as metres.
		maxDistanceSeekBar.setMax(maxDistance);

		

		compass = new OrientationManager(this);
		compass.setAxisMode(1);
		// The listener is attached before the sensor starts, so the first readings already reach
		// onOrientationChanged.
		compass.setOnOrientationChangeListener(this);
		compass.startSensor(this);

		// Initiate the augmented reality and radar views
	
		arView = (EyeView) findViewById(R.id.augmentedView1);
		radarView = (RadarView) findViewById(R.id.radarView1);
		// Gives both views an initial cutoff before the seek bar callback is wired up further
		// down.
		arView.setMaxDistance(maxDistance);
		radarView.setMaxDistance(maxDistance);
		arView.setOnPointPressedListener(this);
		radarView.setOnPointPressedListener(this);

		PointRenderer arRenderer = new EyeViewRenderer(getResources(),
				R.drawable.camera_poi_indicator,
				R.drawable.camera_poi_indicator);

		// getPoiPoints is called once per renderer because each Point keeps the renderer it was
		// created with, so the two views cannot share one list.
		points = getPoiPoints(arRenderer);

		PointRenderer radarRenderer = new SimplePointRenderer();

		// Create the points shown on the radar
		

		radarPoints = getPoiPoints(radarRenderer);

		arView.setPoints(points);
		arView.setPosition(userLocation);
		arView.setOnPointPressedListener(this);

		radarView.setPoints(radarPoints);
		radarView.setPosition(userLocation);
		radarView.setRotableBackground(R.drawable.renralin_arrow);
		

		// Create a new camera view
		

		// and set the camera and the overlays accordingly.
		cameraFrame = (FrameLayout) findViewById(R.id.cameraFrame);
		// The preview is created in code and added to cameraFrame, beneath the overlay views from
		// the layout.
		camera = new CameraView(this);
		cameraFrame.addView(camera);

		// The listener must be attached before setProgress so the change fires onProgressChanged
		// and fills the distance label. If maxDistance is 0, progress does not change from 0, no
		// callback fires and the label stays unset.
		maxDistanceSeekBar.setOnSeekBarChangeListener(this);
		maxDistanceSeekBar.setProgress(maxDistance);

	}

	/**
	 * Walks pois backwards, so the list order is reversed, but each PoiPoint keeps its array
	 * index. With three POIs the list holds indices 2, 1, 0, and getPositionInArray still maps
	 * each one back to the right pois entry.
	 */
	List<Point> getPoiPoints(PointRenderer renderer) {
		// POI found - display them
		ArrayList<Point> points = new ArrayList<Point>();

		for (int i = pois.length - 1; i >= 0; i--) {
			Point poiPoint = new PoiPoint(i, LocationFactory.createLocation(
					pois[i].getLa(), pois[i].getLo()), renderer,
					pois[i].getTitle(), pois[i]);
			points.add(poiPoint);
		}
		return points;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * If the activity is going to be paused (for example if POI details
	 * activity is opened), we no longer need to listen to the sensor data.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the orientation sensor while the activity is paused; onResume starts it again.
		compass.stopSensor();

	}

	/**
	 * If the activity is resumed, we need to register the sensors (so that
	 * application knows the camera rotation).
	 */
	@Override
	protected void onResume() {
		super.onResume();
		compass.startSensor(this);		
	}

	/**
	 * ArrayAdapter shows an item's toString, so text is the label. The icon is a drawable id that
	 * getView draws beside the label. A null Integer would throw on unboxing.
	 */
	private static class PoiDialogItem {
		private final String text;
		private final int icon;

		public PoiDialogItem(String text, Integer icon) {
			this.text = text;
			this.icon = icon;
		}

		@Override
		public String toString() {
			return text;
		}

		public String getText() {
			return text;
		}
	}

	@Override
	public void onPointPressed(final Point point) {

		Log.d("Orvell","Point : "+point.getName()+" is "+(point.isDrawn()?"drawn":"not drawn"));
		// Taps on markers that are not currently drawn are ignored.
		if (point.isDrawn()) {
			unselectAllPoints();
			point.setSelected(true);
			// The cast holds because getPoiPoints only ever creates PoiPoint instances.
			final PoiPoint poiPoint = (PoiPoint) point;
			final POI poi = (POI) poiPoint.getRelatedObject();

			PoiDialogItem[] dialogItems = new PoiDialogItem[] {
					new PoiDialogItem(getResources().getString(
							R.string.poi_details),
							R.drawable.poi_details_icon),
					new PoiDialogItem(
							getResources().getString(R.string.poi_locate),
							R.drawable.poi_locate_icon),
					new PoiDialogItem(getResources().getString(
							R.string.poi_make_call),
							R.drawable.poi_make_call) };

			// Without a phone number, the call entry (index 2) is removed. The dialog then has
			// only indices 0 and 1, so case 2 below can only be reached when a number exists.
			if (TextUtils.isEmpty(poi.getTel())) {
				dialogItems = (PoiDialogItem[]) ArrayUtils.remove(dialogItems,
						2);
			}
			
			// The anonymous adapter cannot capture dialogItems because that variable is
			// reassigned, so it reads icons from this final copy by the same positions.
			final PoiDialogItem[] finalDialogItems = dialogItems.clone();

			ListAdapter adapter = new ArrayAdapter<PoiDialogItem>(this,
					android.R.layout.select_dialog_item, android.R.id.text1,
					dialogItems) {
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					TextView tv = (TextView) v.findViewById(android.R.id.text1);
					tv.setCompoundDrawablesWithIntrinsicBounds(finalDialogItems[position].icon, 0, 0,
							0);
					// Converts 5dp to pixels with rounding: density 1.5 gives 7.5 + 0.5 = 8, and
					// density 2.0 gives 10.5, which truncates to 10.
					int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
					tv.setCompoundDrawablePadding(dp5);
					return v;
				}
			};

			AlertDialog.Builder poiDialog = new AlertDialog.Builder(this);
			poiDialog.setTitle(poi.getTitle());
			poiDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// which is the row's position in the adapter, which matches the item order
					// built above.
					switch (which) {
					case 0:
						// Poi details
						PoiContextMenuHelper.poiDetails(
								ShowPoiCameraActivity.this, false, false,
								false, poiPoint.getPositionInArray(), pois, 0,
								false, false);
						break;
					case 1:
						// Locate
						PoiContextMenuHelper
								.locate(ShowPoiCameraActivity.this, false,
										false, false, pois,
										poiPoint.getPositionInArray(), 0, true);
						break;
					case 2:
						// Make call
						PoiContextMenuHelper.call(ShowPoiCameraActivity.this,
								poi.getTel());
						break;
					default:
						// Unable to select the poi as this moment (defensive
						// coding)
						break;
					}

				}
			});
			poiDialog.show();
		}

	}

	@Override
	public void onOrientationChanged(Orientation orientation) {
		// Only the camera overlay also needs the display rotation; the radar takes the orientation
		// alone.
		arView.setOrientation(orientation);
		arView.setPhoneRotation(OrientationManager
				.getPhoneRotation(this));

		radarView.setOrientation(orientation);

	}

	private void unselectAllPoints() {
		for (Point p : points) {
			p.setSelected(false);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress 250 shows the maximal_distance string followed by " : 250m".
		maxDistanceText.setText(getResources().getString(
				R.string.maximal_distance)
				+ " : " + progress + "m");
		currentMaxDistance = progress;
		// Both views always share the same cutoff.
		arView.setMaxDistance(progress);
		radarView.setMaxDistance(progress);
	}

	/**
	 * Required by the listener interface; only progress changes matter here.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
