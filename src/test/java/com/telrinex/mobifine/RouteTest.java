/*
 * Tests routing: an itinerary between two chosen addresses, a route from the current position to a
 * POI found by keyword, and guidance in the navigation screen as GPS fixes move. Activities are
 * chained by reading the next started intent, opening it and handing results back through
 * receiveResult with the same intent. The navigation tests build a small route JSON by hand in
 * navigation, then move the position with fix, which drains the main looper so the location
 * listeners run before the checks. waitFor polls the static MobiFineActivity.currentTask until it
 * is null to know a background route computation has ended.
 */
package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrinex.mobifine.activities.ChooseAddressActivity;
import com.telrinex.mobifine.activities.ItineraryActivity;
import com.telrinex.mobifine.activities.MainScreenActivity;
import com.telrinex.mobifine.activities.ShowRouteInfoActivity;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.activities.NavigationMapActivity;
import com.telrinex.mobifine.activities.POIActivity;
import com.telrinex.mobifine.activities.SettingsActivity;
import com.telrinex.mobifine.activities.ShowPoiListActivity;
import com.telrinex.mobifine.activities.ShowRouteMapActivity;
import com.telrinex.mobifine.itinerary.ItiRowDTO;
import com.telrinex.mobifine.itinerary.MobiFineRoadManager;
import com.telrinex.mobifine.itinerary.RouteHelper;
import com.telrinex.mobifine.map.PointD;
import com.telrinex.mobifine.rest.ws.poi.POI;
import com.telrinex.mobifine.common.ChooseAddressListAdapter;
import com.telrinex.mobifine.itinerary.ItiResultDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 to 15: routes between addresses or to a POI, their maps and the GPS navigation. */
public class RouteTest extends PoiTestCase {

	/** Picks a city in the address chooser's city dialog (38) and submits; gives the chooser's result. */
	static Intent chooseCity(ChooseAddressActivity choose, String city) {
		ListView rows = (ListView) choose.findViewById(R.id.choose_address_list_menu);
		// The city row is found by the tag the adapter exposes, not by a fixed index; clicking it
		// opens a dialog of cities.
		clickRow(rows, ((ChooseAddressListAdapter) rows.getAdapter()).getAdrChooseCityViewTag());
		ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		// Every entry whose toString equals the city is clicked; with no match, no city is picked
		// before the submit below.
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			if (cities.getAdapter().getItem(i).toString().equals(city)) {
				clickRow(cities, i);
			}
		}
		choose.findViewById(R.id.choose_address_submit).performClick();
		// Submit must end the chooser with RESULT_OK; its result intent is what the caller hands
		// to the parent screen.
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		return shadowOf(choose).getResultIntent();
	}

	/** Row 1 or 2 of the itinerary screen: the address comes back from the chooser (request 3). */
	private static void pickAddress(ItineraryActivity iti, int row, String city) {
		// Rows 1 and 2 of the itinerary menu are start and arrival; each click starts the address
		// chooser for a result, and request code 3 is pinned by the assert.
		clickRow((ListView) iti.findViewById(R.id.itinerary_list_menu), row);
		IntentForResult pick = nextForResult(iti, ChooseAddressActivity.class);
		assertEquals(3, pick.requestCode);
		shadowOf(iti).receiveResult(pick.intent, Activity.RESULT_OK, chooseCity(open(pick.intent), city));
	}

	private static void chooseType(ItineraryActivity iti, int radio) {
		// Row 4 of the menu opens the route-type dialog; the radio id passed in selects pedestrian
		// or fastest.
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
		// The adapter builds row 4 afresh, so its label shows the chosen type without waiting for
		// a layout pass.
		assertTrue(texts(list.getAdapter().getView(4, null, list)).contains(iti.getString(R.string.itinerary_type_pedestrian)));
		chooseType(iti, R.id.fastest_rb);
		assertTrue(texts(list.getAdapter().getView(4, null, list)).contains(iti.getString(R.string.itinerary_type_fastest_way)));
		clickRow(list, 5);
		// Clicking row 5 toggles the toll option, read back through a freshly built row view and
		// expected checked.
		CheckBox toll = list.getAdapter().getView(5, null, list).findViewById(R.id.menu_checkbox);
		assertTrue(toll.isChecked());

		// A cancelled computation closes its dialog and frees the task slot; submitted again, the route comes.
		iti.findViewById(R.id.itinerary_submit).performClick();
		cancelTask(iti);
		iti.findViewById(R.id.itinerary_submit).performClick();
		// The route map is started for a result, also with request code 3, and carries the
		// ItiResultDTO as a Serializable under "itinerary".
		IntentForResult routeMap = nextForResult(iti, ShowRouteMapActivity.class);
		assertEquals(3, routeMap.requestCode);
		ItiResultDTO route = (ItiResultDTO) routeMap.intent.getSerializableExtra("itinerary");
		assertTrue(route.getStart(), route.getStart().contains("Casablanca"));
		assertTrue(route.getArrival(), route.getArrival().contains("Rabat"));

		ShowRouteMapActivity map = open(routeMap.intent);
		map.findViewById(R.id.route_map_roadmap_button).performClick();
		ShowRouteInfoActivity info = open(nextStarted(map));
		String shown = texts(info.getWindow().getDecorView());
		// The road map screen must show the total distance and time exactly as the DTO's strings
		// hold them.
		assertTrue(shown, shown.contains(route.getTotDistance()) && shown.contains(route.getTotTime()));
		// Fastest way with toll: the main road is the motorway.
		assertTrue(shown, shown.contains("Péage : entrée sur l'autoroute"));
	}

	@Test
	public void sameStartAndArrivalOffersNoRoute() {
		MainScreenActivity main = signIn();
		main.findViewById(R.id.main_screen_itinerary).performClick();
		ItineraryActivity iti = open(nextStarted(main));
		pickAddress(iti, 1, "Casablanca");
		pickAddress(iti, 2, "Casablanca");
		// With the same city at both ends the footer is gone; changing the arrival makes it
		// visible again, so the check runs on every pick.
		assertEquals(View.GONE, iti.findViewById(R.id.footer).getVisibility());
		pickAddress(iti, 2, "Rabat");
		assertEquals(View.VISIBLE, iti.findViewById(R.id.footer).getVisibility());
	}

	/** The route from the main screen's itinerary entry, fastest way: its route map screen. */
	private static ShowRouteMapActivity routeMap(String from, String to) {
		// Type and toll are left at the screen's defaults; only the two addresses are chosen
		// before submit.
		MainScreenActivity main = signIn();
		main.findViewById(R.id.main_screen_itinerary).performClick();
		ItineraryActivity iti = open(nextStarted(main));
		pickAddress(iti, 1, from);
		pickAddress(iti, 2, to);
		iti.findViewById(R.id.itinerary_submit).performClick();
		return open(nextForResult(iti, ShowRouteMapActivity.class).intent);
	}

	@Test
	public void routeToAPoiGoesThroughTheRouteSettings() {
		MainScreenActivity main = signIn();
		// The fix set here is where the later "my position" start comes from, and the route's
		// first step is checked against it.
		locate(LAT, LON);
		// A POI search by keyword around an address.
		main.findViewById(R.id.main_screen_poi).performClick();
		POIActivity search = open(nextForResult(main, POIActivity.class).intent);
		ListView rows = (ListView) search.findViewById(R.id.poi_list_menu);
		// Row 2 of the POI search menu asks for a keyword in a text dialog; row 4 opens the
		// address chooser for the search area.
		clickRow(rows, 2);
		AlertDialog keyword = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) keyword.findViewById(R.id.dialog_edittext)).setText("Hyatt");
		keyword.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		clickRow(rows, 4);
		IntentForResult adr = nextForResult(search, ChooseAddressActivity.class);
		shadowOf(search).receiveResult(adr.intent, Activity.RESULT_OK, chooseCity(open(adr.intent), "Casablanca"));
		// Once the address result arrives, the search screen starts the result list for a result,
		// with its POIs as a parcel array.
		ShowPoiListActivity list = open(nextForResult(search, ShowPoiListActivity.class).intent);
		POI hyatt = (POI) list.getIntent().getParcelableArrayExtra("pois")[0];
		assertEquals("Hôtel Hyatt Regency", hyatt.getTitle());

		// Go there from my position: the start address is asked first.
		clickRow((ListView) list.findViewById(android.R.id.list), 0);
		chooseAction(R.string.poi_go_to);
		IntentForResult start = nextForResult(list, ChooseAddressActivity.class);
		ChooseAddressActivity choose = open(start.intent);
		ListView choices = (ListView) choose.findViewById(R.id.choose_address_list_menu);
		// The "my position" row is also found by its adapter tag; submit then returns that
		// position as the chooser's result.
		clickRow(choices, ((ChooseAddressListAdapter) choices.getAdapter()).getAdrChooseMyPositionTag());
		choose.findViewById(R.id.choose_address_submit).performClick();
		shadowOf(list).receiveResult(start.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());

		// The route settings, then result 24 runs the route.
		IntentForResult settings = nextForResult(list, SettingsActivity.class);
		// The start address leads first to the settings screen, started with
		// launch_route_calculation true.
		assertTrue(settings.intent.getBooleanExtra("launch_route_calculation", false));
		SettingsActivity settingsScreen = open(settings.intent);
		settingsScreen.findViewById(R.id.itinerary_parameters_submit).performClick();
		assertEquals(24, shadowOf(settingsScreen).getResultCode());
		// Result code 24 from the settings screen, handed back to the list, is what makes the list
		// start the route map.
		shadowOf(list).receiveResult(settings.intent, 24, shadowOf(settingsScreen).getResultIntent());
		IntentForResult routeMap = nextForResult(list, ShowRouteMapActivity.class);
		ItiRowDTO[] steps = ((ItiResultDTO) routeMap.intent.getSerializableExtra("itinerary")).getRows();
		// The route must run from the fix (first step) to the POI's own coordinates (last step),
		// each within 1e-6 degrees.
		assertEquals(LAT, steps[0].getLatitude(), 1e-6);
		assertEquals(LON, steps[0].getLongitude(), 1e-6);
		assertEquals(hyatt.getLa(), steps[steps.length - 1].getLatitude(), 1e-6);
		assertEquals(hyatt.getLo(), steps[steps.length - 1].getLongitude(), 1e-6);
	}

	/** The distance to a segment is measured to the point itself, even for offsets below one unit. */
	@Test
	public void distanceToASegmentKeepsOffsetsBelowOneUnit() {
		// Point (0.5, 0.5) projects onto the segment from (0,0) to (1,0) at (0.5, 0), so the
		// distance is 0.5; a value cut to whole units would be 0 and fail the 1e-9 tolerance.
		assertEquals(0.5, RouteHelper.getProjectionPoint(new PointD(0, 0), new PointD(1, 0), new PointD(0.5, 0.5)), 1e-9);
	}

	/** A GPS fix, handed to the listeners. */
	private static void fix(double lat, double lon) {
		locate(lat, lon);
		// idle runs everything queued on the main looper, so the listeners' work for this fix is
		// done before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next-step distance shown, in metres. */
	private static double metres(TextView next) {
		String left = next.getText().toString();
		// Parses the number before the first space and scales by 1000 when the text ends with "
		// Km": "1.7 Km" gives 1700, "850 m" gives 850; a text without a space throws.
		return Double.parseDouble(left.substring(0, left.indexOf(' '))) * (left.endsWith(" Km") ? 1000 : 1);
	}

	/** Navigation on a one-leg route through the points, from its first point to the arrival given, 2.2 km long. */
	private static NavigationMapActivity navigation(List<GeoPoint> line, GeoPoint arrival) throws Exception {
		GeoPoint start = line.get(0);
		StringBuilder points = new StringBuilder();
		for (GeoPoint at : line) {
			// A comma precedes every point except one that is the start object itself (a reference
			// comparison); Locale.ROOT keeps the decimal separator a dot.
			points.append(String.format(Locale.ROOT, "%s{\"La\":%.6f,\"Lo\":%.6f}", at == start ? "" : ",", at.getLatitude(), at.getLongitude()));
		}
		// %<s reuses the previous argument, so CumDistance repeats Distance; dCumDist is the
		// cumulative distance as a whole number of metres.
		String row = "{\"Step\":%d,\"Direction\":\"%s\",\"RoadMap\":\"\",\"Distance\":\"%s\",\"CumDistance\":\"%<s\",\"Time\":\"\",\"CumTime\":\"\","
				+ "\"ChangeRowColor\":false,\"dCumDist\":%d,\"dCumTime\":0,\"La\":%.6f,\"Lo\":%.6f}";
		// Two rows: step 1 at the start with 0 m, step 2 at the arrival with "2.2 Km" and dCumDist
		// 2200, plus the polyline under "Points", all wrapped under getItiResultResult for the
		// DTO's constructor.
		ItiResultDTO route = new ItiResultDTO("{\"getItiResultResult\":{\"ColumnsName\":[],\"Rows\":["
				+ String.format(Locale.ROOT, row, 1, "Depart", "0 m", 0, start.getLatitude(), start.getLongitude()) + ","
				+ String.format(Locale.ROOT, row, 2, "Arrivee", "2.2 Km", 2200, arrival.getLatitude(), arrival.getLongitude())
				+ "],\"Points\":[" + points + "],\"Start\":\"\",\"Arrival\":\"\",\"TotDistance\":\"2.2 Km\",\"TotTime\":\"\",\"Error\":\"\"}}");
		// The cast picks the Parcelable overload of putExtra for the map centre; zoom is passed as
		// an int.
		return open(new Intent(context(), NavigationMapActivity.class)
				.putExtra("itinerary", route).putExtra("map_center", (Parcelable) start).putExtra("zoom", 15));
	}

	/** One leg on a road that bends back, 1 km north, 200 m east, 1 km south: the distance left counts from the closest stretch. */
	@Test
	public void navigationOnARoadThatBendsBackCountsFromTheClosestStretch() throws Exception {
		signIn();
		GeoPoint start = new GeoPoint(34.0, -6.85), at = start;
		List<GeoPoint> line = new ArrayList<>();
		for (int i = 0; i <= 11; i++) {
			// Twelve points 200 m apart: i = 1 to 5 go north to 1 km, i = 6 goes 200 m east, i = 7
			// to 11 come 1 km south; at ends on the last point, which becomes the arrival, for
			// 2200 m in all.
			at = i == 0 ? start : at.destinationPoint(200, i <= 5 ? 0 : i == 6 ? 90 : 180);
			line.add(at);
		}
		NavigationMapActivity nav = navigation(line, at);
		TextView next = (TextView) nav.findViewById(R.id.next_step_distance);
		int shown = ShadowToast.shownToastCount();
		// 500 m up the north stretch and 5 m west of it: along the line, 500 + 200 + 1000 = 1700 m
		// are left, while the south stretch, 205 m away, must not be taken as the closest.
		GeoPoint fix = start.destinationPoint(500, 0).destinationPoint(5, 270);
		fix(fix.getLatitude(), fix.getLongitude());
		// No new toast means the fix was taken as on the route and no new route was started.
		assertEquals(shown, ShadowToast.shownToastCount());
		assertEquals(1700, metres(next), 10);
	}

	/** A new route that the server refuses (from the arrival itself) does not stop the next one. */
	@Test
	public void aRefusedRerouteLetsTheNextOneRun() throws Exception {
		signIn();
		// The line runs 1 km north while the arrival lies 5 km east, so a fix at the arrival is
		// far from the drawn line.
		GeoPoint start = new GeoPoint(34.0, -6.85), arrival = start.destinationPoint(5000, 90);
		NavigationMapActivity nav = navigation(List.of(start, start.destinationPoint(1000, 0)), arrival);
		fix(arrival.getLatitude(), arrival.getLongitude());
		// The fix at the arrival starts a new route; waitFor blocks until the task slot is empty
		// again before the error toast is read.
		waitFor(() -> MobiFineActivity.currentTask == null);
		assertEquals(nav.getString(R.string.location_routing_error), ShadowToast.getTextOfLatestToast());
		fix(31.6295, -7.9811);
		// The next off-route fix must show computing_route again, which needs the refused task to
		// have left the slot free.
		assertEquals(nav.getString(R.string.computing_route), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void navigationFollowsTheRouteAndReroutesWhenOffIt() {
		ShowRouteMapActivity map = routeMap("Casablanca", "Rabat");
		map.findViewById(R.id.route_map_navigation_button).performClick();
		Intent intent = nextStarted(map);
		// The map centre travels as a GeoPoint parcel.
		assertTrue(intent.getParcelableExtra("map_center") instanceof GeoPoint);
		NavigationMapActivity nav = open(intent);
		ItiResultDTO route = (ItiResultDTO) intent.getSerializableExtra("itinerary");
		TextView total = (TextView) nav.findViewById(R.id.total_distance);
		TextView next = (TextView) nav.findViewById(R.id.next_step_distance);
		assertEquals(route.getTotDistance(), total.getText().toString());
		// Before any fix, the next-step field shows the distance of row 1, the first row after the
		// start.
		assertEquals(route.getRows()[1].getDistance(), next.getText().toString());

		// On the first leg, northwards from the start: the distance left to the first turn.
		fix(LAT + 0.05, LON);
		assertTrue(next.getText().toString(), next.getText().toString().endsWith(" Km"));
		assertEquals(route.getTotDistance(), total.getText().toString());

		// Halfway along the last stretch of the last leg: guidance goes on to the arrival, no new route.
		List<GeoPoint> line = new MobiFineRoadManager(route).getWayPoints();
		GeoPoint a = line.get(line.size() - 2), b = line.get(line.size() - 1);
		// The midpoint of the last two waypoints lies on the last stretch, so the distance left
		// must equal its distance to the last point, within 10 m.
		GeoPoint half = new GeoPoint((a.getLatitude() + b.getLatitude()) / 2, (a.getLongitude() + b.getLongitude()) / 2);
		int shown = ShadowToast.shownToastCount();
		fix(half.getLatitude(), half.getLongitude());
		assertEquals(shown, ShadowToast.shownToastCount());
		assertEquals(half.distanceTo(b), metres(next), 10);

		// Far off the route (Marrakech): a new route from there to Rabat.
		fix(31.6295, -7.9811);
		assertEquals(nav.getString(R.string.computing_route), ShadowToast.getTextOfLatestToast());
		// Waits until the task has ended and the total distance differs, showing the new route
		// replaced the old one.
		waitFor(() -> MobiFineActivity.currentTask == null && !total.getText().toString().equals(route.getTotDistance()));

		// At the arrival, guidance ends: later fixes are ignored, even far off the route.
		fix(34.0209, -6.8416);
		// A fix at the arrival ends guidance with this toast.
		assertEquals("Vous êtes arrivé", ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		fix(31.6295, -7.9811);
		assertEquals(toasts, ShadowToast.shownToastCount());
		// After arrival no new toast shows for the far-off fix and no task remains.
		assertNull(MobiFineActivity.currentTask);
	}
}
