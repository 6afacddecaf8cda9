package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telrinex.mobifine.activities.ChooseAddressActivity;
import com.telrinex.mobifine.activities.ItineraryActivity;
import com.telrinex.mobifine.activities.MainScreenActivity;
import com.telrinex.mobifine.activities.ShowRouteInfoActivity;
import com.telrinex.mobifine.activities.ShowRouteMapActivity;
import com.telrinex.mobifine.common.ChooseAddressListAdapter;
import com.telrinex.mobifine.itinerary.ItiResultDTO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13 to 15: routes between addresses or to a POI, their maps and the GPS navigation. */
public class RouteTest extends AppTestCase {

	/** Clicks a row of a list as the user would, with the row's view. */
	static void clickRow(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	/** The next screen started for a result, waiting for the tasks that start it. */
	static IntentForResult nextForResult(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Picks a city in the address chooser's city dialog (38) and submits; gives the chooser's result. */
	static Intent chooseCity(ChooseAddressActivity choose, String city) {
		ListView rows = (ListView) choose.findViewById(R.id.choose_address_list_menu);
		clickRow(rows, ((ChooseAddressListAdapter) rows.getAdapter()).getAdrChooseCityViewTag());
		ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			if (cities.getAdapter().getItem(i).toString().equals(city)) {
				clickRow(cities, i);
			}
		}
		choose.findViewById(R.id.choose_address_submit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		return shadowOf(choose).getResultIntent();
	}

	/** Row 1 or 2 of the itinerary screen: the address comes back from the chooser (request 3). */
	private static void pickAddress(ItineraryActivity iti, int row, String city) {
		clickRow((ListView) iti.findViewById(R.id.itinerary_list_menu), row);
		IntentForResult pick = nextForResult(iti);
		assertEquals(3, pick.requestCode);
		shadowOf(iti).receiveResult(pick.intent, Activity.RESULT_OK, chooseCity(open(pick.intent), city));
	}

	private static void chooseType(ItineraryActivity iti, int radio) {
		clickRow((ListView) iti.findViewById(R.id.itinerary_list_menu), 4);
		ShadowDialog.getLatestDialog().findViewById(radio).performClick();
	}

	@Test
	public void routeBetweenTwoAddressesShowsItsMapAndRoadMap() {
		MainScreenActivity main = signIn();
		main.findViewById(R.id.main_screen_itinerary).performClick();
		ItineraryActivity iti = open(nextStarted(main));
		ListView list = (ListView) iti.findViewById(R.id.itinerary_list_menu);

		pickAddress(iti, 1, "Casablanca");
		pickAddress(iti, 2, "Rabat");
		chooseType(iti, R.id.pedestrial_rb);
		assertTrue(texts(list.getAdapter().getView(4, null, list)).contains(iti.getString(R.string.itinerary_type_pedestrian)));
		chooseType(iti, R.id.fastest_rb);
		assertTrue(texts(list.getAdapter().getView(4, null, list)).contains(iti.getString(R.string.itinerary_type_fastest_way)));
		clickRow(list, 5);
		CheckBox toll = list.getAdapter().getView(5, null, list).findViewById(R.id.menu_checkbox);
		assertTrue(toll.isChecked());

		iti.findViewById(R.id.itinerary_submit).performClick();
		IntentForResult routeMap = nextForResult(iti);
		assertEquals(3, routeMap.requestCode);
		assertEquals(ShowRouteMapActivity.class.getName(), routeMap.intent.getComponent().getClassName());
		ItiResultDTO route = (ItiResultDTO) routeMap.intent.getSerializableExtra("itinerary");
		assertTrue(route.getStart(), route.getStart().contains("Casablanca"));
		assertTrue(route.getArrival(), route.getArrival().contains("Rabat"));

		ShowRouteMapActivity map = open(routeMap.intent);
		map.findViewById(R.id.route_map_roadmap_button).performClick();
		ShowRouteInfoActivity info = open(nextStarted(map));
		String shown = texts(info.getWindow().getDecorView());
		assertTrue(shown, shown.contains(route.getTotDistance()) && shown.contains(route.getTotTime()));
		// Fastest way with toll: the main road is the motorway.
		assertTrue(shown, shown.contains("Péage : entrée sur l'autoroute"));
	}
}
