/*
 * Drives the prayer-time screen as a paying user: sign in, place the fix, open the screen from the
 * main menu, then share, switch city and ask for mosques. Each screen is opened from the intent
 * the previous one started, read with nextStarted and opened with open, so the chain of activities
 * is built by hand. The text helper reads a TextView by id, and TIMES holds the six time fields,
 * each of which must show a value such as 05h12.
 */
package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.ListView;
import android.widget.TextView;

import com.telrinex.mobifine.activities.MainScreenActivity;
import com.telrinex.mobifine.activities.PrayerTimeActivity;
import com.telrinex.mobifine.activities.ShowPoiListActivity;
import com.telrinex.mobifine.rest.ws.poi.POI;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 19: prayer times at my position or in a city, shared, mosques nearby (gated). */
public class PrayerTimeTest extends AppTestCase {

	/**
	 * The six time fields, fajr to icha; the loop over them checks only the format of each value,
	 * not its number.
	 */
	private static final int[] TIMES = {R.id.fajrTime, R.id.shoroukTime, R.id.dohrTime, R.id.asrTime, R.id.maghrebTime, R.id.ichaeTime};

	/**
	 * Turns the paid flag on for every test of this class.
	 */
	@Override
	protected boolean paid() {
		return true;
	}

	/**
	 * Casts without a check, so an id naming a view that is not a TextView fails with
	 * ClassCastException.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void prayerTimesHereThenInACitySharedAndMosquesNearby() {
		MainScreenActivity main = signIn();
		// The fix is placed before the screen opens, and the city name asserted below is expected
		// to follow from it.
		locate(LAT, LON);
		main.findViewById(R.id.main_screen_prayer_time).performClick();
		PrayerTimeActivity here = open(nextStarted(main));
		assertEquals("Casablanca", text(here, R.id.cityName).trim());
		for (int id : TIMES) {
			// Two digits, h, two digits: 05h12 passes, 5h12 and 05:12 fail; the time text itself
			// is the failure message.
			assertTrue(text(here, id), text(here, id).matches("\\d\\dh\\d\\d"));
		}

		// Shared as plain text through a chooser.
		shadowOf(here).clickMenuItem(R.id.sharePrayerTime);
		// The started intent is a chooser, and the real ACTION_SEND intent sits in its
		// EXTRA_INTENT extra.
		Intent send = nextStarted(here).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text must repeat the fajr time exactly as the screen shows it, after the
		// label "Fajr : ".
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Fajr : " + text(here, R.id.fajrTime)));
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("Casablanca"));

		// Another city from the menu's list: Marrakech, west of Casablanca, has a later noon.
		shadowOf(here).clickMenuItem(R.id.selectCity);
		ListView cities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		// performItemClick needs a row view, so the adapter builds one for position 2, which the
		// test expects to be Marrakech.
		cities.performItemClick(cities.getAdapter().getView(2, null, cities), 2, 2);
		PrayerTimeActivity marrakech = open(nextStarted(here));
		// Picking a city starts a new PrayerTimeActivity and finishes the current one rather than
		// updating it in place.
		assertTrue(here.isFinishing());
		assertEquals("Marrakech", text(marrakech, R.id.cityName).trim());
		assertNotEquals(text(here, R.id.dohrTime), text(marrakech, R.id.dohrTime));

		// Mosques around the city shown.
		marrakech.findViewById(R.id.findMosqueBtn).performClick();
		Intent mosques = nextStarted(marrakech);
		assertEquals(ShowPoiListActivity.class.getName(), mosques.getComponent().getClassName());
		assertTrue(mosques.getBooleanExtra("proxyMode", false));
		// The list screen receives its POIs ready-made as a parcel array under "pois", with
		// proxyMode on.
		Parcelable[] pois = mosques.getParcelableArrayExtra("pois");
		assertEquals("Mosquée Koutoubia", ((POI) pois[0]).getTitle());
		for (Parcelable p : pois) {
			assertTrue(((POI) p).getTitle(), ((POI) p).getTitle().startsWith("Mosquée"));
		}
		ShowPoiListActivity list = open(mosques);
		// texts gathers every text under the decor view, so the row is found wherever the list
		// lays it out.
		assertTrue(texts(list.getWindow().getDecorView()).contains("Mosquée Koutoubia"));
	}
}
