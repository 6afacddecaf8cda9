package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.telrinex.mobifine.activities.SettingsActivity;
import com.telrinex.mobifine.activities.ShowPoiListActivity;
import com.telrinex.mobifine.activities.ShowPoiMapActivity;
import com.telrinex.mobifine.itinerary.ItinerarySelectionBean;
import com.telrinex.mobifine.rest.ws.poi.POI;

import java.time.Duration;

import org.junit.Test;
import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Job 10: the POI map, its numbered markers, their info windows and the address of a long press. */
public class PoiMapTest extends PoiTestCase {

	/** A touch on the map at a position: a tap, or a long press when held. */
	static void touch(MapView map, GeoPoint at, boolean hold) {
		Point p = map.getProjection().toPixels(at, null);
		long down = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		if (hold) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void poiMapShowsNumberedMarkersTheirActionsAndTheAddressOfALongPress() {
		ShowPoiListActivity list = quickSearch("Pharmacie");
		POI second = (POI) list.getIntent().getParcelableArrayExtra("pois")[1];

		// Locate the second result: the map opens on it, its bubble open.
		clickRow((ListView) list.findViewById(android.R.id.list), 1);
		chooseAction(R.string.poi_locate);
		IntentForResult located = nextForResult(list, ShowPoiMapActivity.class);
		assertEquals(1, located.intent.getIntExtra("poi_index", -1));
		ShowPoiMapActivity screen = open(located.intent);
		MapView map = (MapView) screen.findViewById(R.id.mapview);
		FolderOverlay markers = null;
		for (Overlay o : map.getOverlays()) {
			if (o instanceof FolderOverlay) {
				markers = (FolderOverlay) o;
			}
		}
		assertEquals(list.getIntent().getParcelableArrayExtra("pois").length, markers.getItems().size());
		assertEquals(2, second.getDisplayId());
		String bubble = texts(map);
		assertTrue(bubble, bubble.contains(second.getTitle()) && bubble.contains("Tel : " + second.getTel()));

		// Call from the bubble; it closes.
		map.findViewById(R.id.map_make_call).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + second.getTel(), call.getDataString());
		assertNull(map.findViewById(R.id.map_make_call));

		// A tap on the marker opens it again; go there from my position, through the route settings.
		GeoPoint at = new GeoPoint(second.getLa(), second.getLo());
		touch(map, at, false);
		map.findViewById(R.id.map_go_to).performClick();
		IntentForResult settings = nextForResult(screen, SettingsActivity.class);
		assertEquals(22, settings.requestCode);
		ItinerarySelectionBean bean = (ItinerarySelectionBean) settings.intent.getSerializableExtra("iti_selection_bean");
		assertEquals(LAT, bean.getStartAdr().getLa(), 1e-9);
		assertEquals(second.getLa(), bean.getArrAdr().getLa(), 1e-9);
		assertEquals(second.getLo(), bean.getArrAdr().getLo(), 1e-9);

		// A long press beside it: the nearest known address, in its own bubble.
		assertEquals("Pharmacie Zerktouni", second.getTitle());
		touch(map, new GeoPoint(second.getLa() + 0.0004, second.getLo() + 0.0004), true);
		waitFor(() -> texts(map).contains("Boulevard Zerktouni, Casablanca"));
	}
}
