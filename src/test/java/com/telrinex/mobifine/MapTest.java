/*
 * Robolectric tests of the gated map screens, run with paid() on, against the test server started
 * by the base class. Each test signs in, clicks an entry of the main screen, takes the intent that
 * screen started for a result and opens it by hand, since activities are not chained for it.
 * Results go back the same way, through receiveResult with the child's result intent. One test
 * stops the shared server midway to see the map with no position at all.
 */
package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.telrinex.mobifine.activities.ChooseAddressActivity;
import com.telrinex.mobifine.activities.MainScreenActivity;
import com.telrinex.mobifine.activities.MapMenuActivity;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.activities.ShowMyPositionMapActivity;
import com.telrinex.mobifine.activities.ShowPoiMapActivity;
import com.telrinex.mobifine.common.ChooseAddressListAdapter;
import com.telrinex.mobifine.rest.ws.poi.POI;

import java.time.Duration;

import org.junit.Test;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 16 and 17 (gated): my position on the map, the map of an address. */
public class MapTest extends AppTestCase {

	/**
	 * Turned on for every test in this class.
	 */
	@Override
	protected boolean paid() {
		return true;
	}

	@Test
	public void withoutAFixTheServerLocatesMeOnTheMap() {
		MainScreenActivity main = signIn();
		main.findViewById(R.id.main_screen_my_position).performClick();
		ShowMyPositionMapActivity screen = open(nextForResult(main, ShowMyPositionMapActivity.class).intent);
		// No fix: the server places the line in its cell, the operator's default one (Casablanca).
		waitFor(() -> MobiFineActivity.currentTask == null && MobiFineActivity.location != null);
		// The tolerance is tight because the position should be the server's cell coordinates as
		// given, with nothing computed in between.
		assertEquals(LAT, MobiFineActivity.location.getLatitude(), 1e-9);
		assertEquals(LON, MobiFineActivity.location.getLongitude(), 1e-9);
		// The map glides there: its scroller moves it as frames are drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MapView map = (MapView) screen.findViewById(R.id.mapview);
		// Drawing one frame into an off-screen bitmap the size of the map lets the map take its
		// scroller's position; without a draw the center would still read as the starting point.
		map.getRootView().draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		IGeoPoint center = map.getMapCenter();
		// The looser 1e-3 tolerance below allows for projection rounding of the center, unlike the
		// raw location above.
		assertEquals(16, map.getZoomLevel());
		assertEquals(LAT, center.getLatitude(), 1e-3);
		assertEquals(LON, center.getLongitude(), 1e-3);
	}

	@Test
	public void withoutAFixNorTheServerGoingBackLeavesTheMap() {
		MainScreenActivity main = signIn();
		main.findViewById(R.id.main_screen_my_position).performClick();
		IntentForResult shown = nextForResult(main, ShowMyPositionMapActivity.class);
		// The server cannot be reached (the next test starts a new one): no position at all.
		server.stop();
		// The field is cleared once stopped, so no later step uses that server object again.
		server = null;
		// The screen is opened only after the stop, so its own position request meets no server.
		ShowMyPositionMapActivity screen = open(shown.intent);
		waitFor(() -> MobiFineActivity.currentTask == null);
		((ViewGroup) screen.findViewById(R.id.zoom_in).getParent()).getChildAt(0).performClick();
		// The click's effect on the map is posted, so the looper must run before the zoom is read.
		shadowOf(Looper.getMainLooper()).idle();
		// One press on that button, with no position known, leaves the map at zoom 5.
		assertEquals(5, ((MapView) screen.findViewById(R.id.mapview)).getZoomLevel());
	}

	@Test
	public void recreatedMapMenuOpensNoSecondAddressChooser() {
		MainScreenActivity main = signIn();
		main.findViewById(R.id.main_screen_map).performClick();
		// A controller is kept, not just the activity, so that the menu can be recreated below.
		ActivityController<MapMenuActivity> menu = Robolectric.buildActivity(MapMenuActivity.class,
				nextForResult(main, MapMenuActivity.class).intent).setup();
		// This consumes the chooser the menu started on creation, so the peek below sees only
		// starts made after recreation.
		nextForResult(menu.get(), ChooseAddressActivity.class);
		// Recreation destroys and rebuilds the activity as a configuration change would.
		menu.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(menu.get()).peekNextStartedActivityForResult());
	}

	@Test
	public void mapOfAnAddressShowsItsMarker() {
		MainScreenActivity main = signIn();
		main.findViewById(R.id.main_screen_map).performClick();
		MapMenuActivity menu = open(nextForResult(main, MapMenuActivity.class).intent);
		IntentForResult pick = nextForResult(menu, ChooseAddressActivity.class);
		// The same request code, 11, comes back below on the POI map started with the chosen
		// address.
		assertEquals(11, pick.requestCode);
		ChooseAddressActivity choose = open(pick.intent);
		// A city, then a street of it from the server (three letters typed).
		ListView rows = (ListView) choose.findViewById(R.id.choose_address_list_menu);
		ChooseAddressListAdapter tags = (ChooseAddressListAdapter) rows.getAdapter();
		// The adapter's view tag serves as the row index of the city entry.
		clickRow(rows, tags.getAdrChooseCityViewTag());
		// Row 1 of the city dialog is the city whose street is searched next; the POI title below
		// ends in Rabat.
		clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view), 1);
		clickRow(rows, tags.getAdrChooseStreetViewTag());
		Dialog streets = ShadowDialog.getLatestDialog();
		((EditText) streets.findViewById(R.id.filter_edit_text)).setText("Ave");
		ListView found = streets.findViewById(R.id.list_view);
		// The street search runs in the background, so the list fills only later.
		waitFor(() -> found.getAdapter().getCount() > 0);
		clickRow(found, 0);
		choose.findViewById(R.id.choose_address_submit).performClick();
		// The chooser's result is handed to the menu by hand; the menu then starts the POI map
		// itself.
		shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());

		IntentForResult shown = nextForResult(menu, ShowPoiMapActivity.class);
		assertEquals(11, shown.requestCode);
		// The address travels as the first element of a POI array, the same extra a POI map reads.
		POI poi = (POI) shown.intent.getParcelableArrayExtra("pois")[0];
		assertEquals("Avenue Mohammed V , Rabat", poi.getTitle());
		ShowPoiMapActivity screen = open(shown.intent);
		MapView map = (MapView) screen.findViewById(R.id.mapview);
		assertEquals(34.0180, map.getMapCenter().getLatitude(), 1e-4);
		assertEquals(-6.8350, map.getMapCenter().getLongitude(), 1e-4);
		// A tap on the marker opens its bubble: the address, no call.
		PoiMapTest.touch(map, new GeoPoint(poi.getLa(), poi.getLo()), false);
		assertTrue(texts(map), texts(map).contains("Avenue Mohammed V , Rabat"));
		// The call button is absent or hidden here; the asserted title carries no phone.
		assertTrue(map.findViewById(R.id.map_make_call).getVisibility() != android.view.View.VISIBLE);
	}
}
