/*
 * Robolectric tests of the weather job for an unpaid line, with paid() left as the base class has
 * it. The main test goes from the main screen to the weather menu, picks a city in the list
 * screen, hands the pick back with receiveResult and submits. It then changes the weather result
 * held in the result screen's intent before opening it, to check that upper-case image codes still
 * find their pictures. The second test types into the list screen's filter when the list has no
 * rows.
 */
package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrinex.mobifine.activities.MainScreenActivity;
import com.telrinex.mobifine.activities.MeteoActivity;
import com.telrinex.mobifine.activities.ShowMeteoResultActivity;
import com.telrinex.mobifine.common.SelectFromListActivity;
import com.telrinex.mobifine.database.city.City;
import com.telrinex.mobifine.rest.ws.meteo.Yl_CMeteoInfo;
import com.telrinex.mobifine.rest.ws.meteo.Yl_MeteoResult;

import org.junit.Test;

/** Job 20: weather for a city picked from the list: current conditions and the 3-day forecast. */
public class MeteoTest extends AppTestCase {

	/**
	 * Reads a text view of the given screen by id; a missing view or one that is not a TextView
	 * throws.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void weatherOfAPickedCity() {
		MainScreenActivity main = signIn();
		main.findViewById(R.id.main_screen_meteo).performClick();
		// nextStarted gives the intent the main screen started, which is then opened by hand.
		Intent meteoIntent = nextStarted(main);
		// The own position is offered to paying users only.
		assertFalse(meteoIntent.getBooleanExtra("showMyPosition", true));
		MeteoActivity meteo = open(meteoIntent);
		ListView rows = (ListView) meteo.findViewById(R.id.meteo_list_menu);
		View footer = meteo.findViewById(R.id.footer);
		// Row 0 does not bring up the footer; the footer only shows once a city is picked.
		clickRow(rows, 0);
		assertNotEquals(View.VISIBLE, footer.getVisibility());

		// Row 1: the city list.
		clickRow(rows, 1);
		Intent pick = nextStarted(meteo);
		// Eight cities are offered in the data extra.
		assertEquals(8, pick.getParcelableArrayExtra("data").length);
		SelectFromListActivity select = open(pick);
		ListView cities = (ListView) select.findViewById(R.id.select_from_list_listview);
		// Row 1 is the city whose name, Rabat, must appear in the menu below.
		clickRow(cities, 1);
		// Picking a row sets the result and finishes the list screen at once.
		assertTrue(select.isFinishing());
		shadowOf(meteo).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals(View.VISIBLE, footer.getVisibility());
		// The menu's rows are refreshed later, so the test waits for the city's name.
		waitFor(() -> texts(rows).contains("Rabat"));

		meteo.findViewById(R.id.meteo_submit).performClick();
		Intent result = nextStarted(meteo);
		assertEquals(ShowMeteoResultActivity.class.getName(), result.getComponent().getClassName());
		// Image codes in upper case name the same pictures, for the forecast days as for today.
		Yl_MeteoResult weather = (Yl_MeteoResult) result.getSerializableExtra("meteoResult");
		for (Yl_CMeteoInfo day : weather.getMeteo()) {
			day.setImage(day.getImage().toUpperCase());
		}
		// The changed result is put back under the same key, so the screen opened next reads the
		// upper-case codes.
		result.putExtra("meteoResult", weather);
		ShowMeteoResultActivity shown = open(result);
		assertNotNull(((ImageView) shown.findViewById(R.id.meteo_main_img)).getDrawable());
		assertNotNull(((ImageView) shown.findViewById(R.id.forecast_day1_img)).getDrawable());
		// Rabat-Salé: 20 degrees, 70 % humidity, 1018 hPa; then three days of forecast.
		assertEquals("Rabat-Salé", text(shown, R.id.meteo_main_city));
		assertTrue(text(shown, R.id.meteo_main_temp), text(shown, R.id.meteo_main_temp).contains("20"));
		assertTrue(text(shown, R.id.meteo_main_humidity).contains("70"));
		assertTrue(text(shown, R.id.meteo_main_pressure).contains("1018"));
		assertTrue(text(shown, R.id.forecast_day1_max_temp).contains("23"));
		assertTrue(text(shown, R.id.forecast_day3_min_temp).contains("13"));
		// Forecast day names are three characters long.
		assertEquals(3, text(shown, R.id.forecast_day2_text).length());
	}

	@Test
	public void typingInTheFilterOfAnEmptyList() {
		// choiceType 0 with an empty City array gives a list screen with no row at all.
		Intent pick = new Intent(context(), SelectFromListActivity.class);
		pick.putExtra("choiceType", 0);
		pick.putExtra("data", new City[0]);
		SelectFromListActivity select = open(pick);
		PoiTestCase.searchInActionBar(select, "Rabat");
		// Filtering an empty list must leave the screen open.
		assertFalse(select.isFinishing());
	}
}
