package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.ListView;

import com.telrinex.mobifine.activities.MainScreenActivity;
import com.telrinex.mobifine.activities.ShowNightPharmacyListActivity;
import com.telrinex.mobifine.activities.ShowPoiMapActivity;
import com.telrinex.mobifine.rest.ws.poi.POI;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 18: night pharmacies near me, in a city picked from the list, and on the map (gated). */
public class PharmacyTest extends AppTestCase {

	@Override
	protected boolean paid() {
		return true;
	}

	private static String titles(Intent list) {
		StringBuilder sb = new StringBuilder();
		for (Parcelable p : list.getParcelableArrayExtra("pois")) {
			sb.append(((POI) p).getTitle()).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void nightPharmaciesNearMeThenInACityThenOnTheMap() {
		MainScreenActivity main = signIn();
		locate(LAT, LON);
		main.findViewById(R.id.main_screen_night_pharmacy).performClick();
		Intent near = nextStarted(main);
		// Casablanca's pharmacies, nearest first, and no city named.
		assertEquals("Pharmacie de Garde Maarif\nPharmacie de Nuit Anfa\n", titles(near));
		assertNull(near.getStringExtra("cityName"));
		ShowNightPharmacyListActivity list = open(near);
		assertTrue(texts(list.getWindow().getDecorView()).contains("Pharmacie de Nuit Anfa"));

		// Another city from the menu's city list.
		shadowOf(list).clickMenuItem(R.id.selectCity);
		ListView cities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		assertEquals(8, cities.getAdapter().getCount());
		// A cancelled search closes its dialog, frees the task slot and leaves this list; the city is picked again.
		cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 1);
		cancelTask(list);
		assertFalse(list.isFinishing());
		shadowOf(list).clickMenuItem(R.id.selectCity);
		cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 1);
		Intent rabat = nextStarted(list);
		assertEquals("Rabat", rabat.getStringExtra("cityName"));
		assertTrue(titles(rabat).contains("Pharmacie de Nuit Hassan"));
		assertFalse(titles(rabat).contains("Anfa"));
		assertTrue(list.isFinishing());
		ShowNightPharmacyListActivity rabatList = open(rabat);
		String shown = texts(rabatList.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Rabat") && shown.contains("Pharmacie de Garde Agdal"));

		// All of them on the map.
		shadowOf(rabatList).clickMenuItem(R.id.menu_map);
		Intent map = nextStarted(rabatList);
		assertEquals(ShowPoiMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(2, map.getParcelableArrayExtra("pois").length);
		Activity mapScreen = open(map);
		assertFalse(mapScreen.isFinishing());

		// A city without a pharmacy on duty: an empty list, whose map item opens nothing.
		ShowNightPharmacyListActivity none = open(new Intent(rabat).putExtra("pois", new POI[0]));
		shadowOf(none).clickMenuItem(R.id.menu_map);
		assertNull(shadowOf(none).getNextStartedActivity());
	}
}
