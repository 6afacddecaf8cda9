/*
 * Tests the camera screen opened from POI search results. The list screen starts it with the POIs
 * as a parcelable array, nearest first, and the distance slider's maximum follows the farthest
 * one. A press on the radar at a POI's computed position opens that POI's action dialog only while
 * the POI lies within the slider's range. pressOnRadar reproduces the radar's geometry so the test
 * can aim at a POI's point.
 */
package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.activities.ShowPoiCameraActivity;
import com.telrinex.mobifine.activities.ShowPoiDetails;
import com.telrinex.mobifine.activities.ShowPoiListActivity;
import com.telrinex.mobifine.rest.ws.poi.POI;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 24: the AR camera view of POI results: radar, distance slider, point press. */
public class CameraTest extends PoiTestCase {

	/** Presses the radar where it shows the POI: its bearing from the user (facing north), its distance to scale. */
	private static void pressOnRadar(View radar, POI poi, int maxDistance) {
		Location there = new Location("");
		there.setLatitude(poi.getLa());
		there.setLongitude(poi.getLo());
		// bearingTo gives degrees clockwise from north; the value is turned into radians for the
		// sin and cos below.
		double a = Math.toRadians(MobiFineActivity.location.bearingTo(there));
		// Scales distance so that maxDistance falls on half the radar's shorter side: on a 400x300
		// view, a POI 500 m away with maxDistance 1000 gives r = 150 * 0.5 = 75 px. With
		// maxDistance below the POI's distance, r exceeds that half side.
		double r = Math.min(radar.getWidth(), radar.getHeight()) / 2.0 * MobiFineActivity.location.distanceTo(there) / maxDistance;
		long t = SystemClock.uptimeMillis();
		// x is centre plus r·sin, and y is centre minus r·cos because screen y grows downward, so
		// a bearing of 0 (north) points straight up.
		radar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
				(float) (radar.getWidth() / 2.0 + r * Math.sin(a)), (float) (radar.getHeight() / 2.0 - r * Math.cos(a)), 0));
	}

	@Test
	public void poiResultsSeenThroughTheCamera() {
		ShowPoiListActivity list = quickSearch("Mosquée");

		shadowOf(list).clickMenuItem(R.id.menu_camera);
		Intent intent = nextStarted(list);
		Parcelable[] pois = intent.getParcelableArrayExtra("pois");
		assertEquals(2, pois.length);
		POI near = (POI) pois[0], far = (POI) pois[1];
		assertEquals("Mosquée Mohammedi", near.getTitle());
		assertTrue(near.getDistance() < far.getDistance());
		ShowPoiCameraActivity camera = open(intent);

		// The slider reaches the farthest POI.
		SeekBar slider = (SeekBar) camera.findViewById(R.id.maxDistanceSeekBar);
		TextView maxText = (TextView) camera.findViewById(R.id.maxDistanceText);
		assertEquals(far.getDistance(), slider.getMax());
		assertEquals("Distance maximale : " + far.getDistance() + "m", maxText.getText().toString());

		// Below the nearest POI's distance, the radar shows no point to press.
		View radar = camera.findViewById(R.id.radarView1);
		// The radar must be laid out first; at width 0, r would be 0 and every press would land on
		// the centre.
		waitFor(() -> radar.getWidth() > 0);
		slider.setProgress(near.getDistance() / 2);
		assertEquals("Distance maximale : " + near.getDistance() / 2 + "m", maxText.getText().toString());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		pressOnRadar(radar, near, near.getDistance() / 2);
		// The same latest dialog as before the press means the press opened nothing.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		// With the whole range, the point pressed offers its actions.
		slider.setProgress(far.getDistance());
		pressOnRadar(radar, near, far.getDistance());
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(near.getTitle(), String.valueOf(shadowOf(actions).getTitle()));
		// Three actions are offered; item 0 opens the details screen for index 0 of the POIs
		// passed in.
		assertEquals(3, actions.getListView().getAdapter().getCount());
		shadowOf(actions).clickOnItem(0);
		Intent details = nextStarted(camera);
		assertEquals(ShowPoiDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(0, details.getIntExtra("poi_index", -1));
	}
}
