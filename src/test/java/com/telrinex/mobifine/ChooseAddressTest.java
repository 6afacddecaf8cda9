/*
 * Tests the address chooser, reached from the POI search menu and from a favourite's go-to action.
 * tapRow from PoiTestCase picks rows by position or by text. Text typed into a dialog's filter box
 * narrows the city list and, from three letters on, sends street queries to the server. waitFor
 * watches adapter counts and MobiFineActivity.currentTask until those queries end. The first test
 * follows a user offered only city and street rows through a city, a street and a change of city;
 * the second takes the own-position row and checks the extras returned.
 */
package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.telrinex.mobifine.activities.ChooseAddressActivity;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.activities.POIActivity;
import com.telrinex.mobifine.activities.ShowFavoriteListActivity;
import com.telrinex.mobifine.activities.ShowPoiListActivity;
import com.telrinex.mobifine.rest.ws.address.Address;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: choose an address, my position or a city from the asset list and a street from the server. */
public class ChooseAddressTest extends PoiTestCase {

	@Test
	public void cityFromTheListThenStreetFromTheServer() {
		main = signIn();
		main.findViewById(R.id.main_screen_poi).performClick();
		POIActivity search = open(nextStarted(main));
		// Row 4 of the POI menu is the one that starts the address chooser.
		tapRow((ListView) search.findViewById(R.id.poi_list_menu), 4);
		ChooseAddressActivity choose = open(nextStarted(search));
		ListView menu = (ListView) choose.findViewById(R.id.choose_address_list_menu);
		// An unpaid user is not offered the own position: city and street only.
		assertEquals(2, menu.getAdapter().getCount());

		// A street needs a city first.
		tapRow(menu, "Complément d'adresse");
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Il faut choisir une ville avant", shadowOf(refused).getMessage().toString());
		// Dismissing the refusal leaves the chooser ready for the city row.
		press(refused, AlertDialog.BUTTON_POSITIVE);

		tapRow(menu, "Ville");
		Dialog cityDialog = ShadowDialog.getLatestDialog();
		ListView cities = (ListView) cityDialog.findViewById(R.id.list_view);
		((EditText) cityDialog.findViewById(R.id.filter_edit_text)).setText("casa");
		// The typed filter narrows the city list down to a single row.
		waitFor(() -> cities.getAdapter().getCount() == 1);
		tapRow(cities, "Casablanca");
		assertTrue(texts(menu).contains("Casablanca"));

		// Three typed letters ask the server for the city's streets; more letters filter them.
		tapRow(menu, "Complément d'adresse");
		Dialog streetDialog = ShadowDialog.getLatestDialog();
		ListView streets = (ListView) streetDialog.findViewById(R.id.list_view);
		EditText typed = (EditText) streetDialog.findViewById(R.id.filter_edit_text);
		typed.setText("Bo");
		// Two letters send nothing; the third triggers the query, so the wait needs both the task
		// slot free and the four streets returned.
		typed.setText("Bou");
		waitFor(() -> MobiFineActivity.currentTask == null && streets.getAdapter().getCount() == 4);
		settle();
		assertTrue(texts(streets), texts(streets).contains("Boulevard d'Anfa") && texts(streets).contains("Boulevard Zerktouni"));
		typed.setText("Boulevard Z");
		waitFor(() -> streets.getAdapter().getCount() == 1);
		tapRow(streets, "Boulevard Zerktouni");
		assertTrue(texts(menu).contains("Boulevard Zerktouni"));

		// Another city: the same three letters ask the server for its streets, the street picked goes.
		tapRow(menu, "Ville");
		((EditText) cityDialog.findViewById(R.id.filter_edit_text)).setText("rabat");
		waitFor(() -> cities.getAdapter().getCount() == 1);
		tapRow(cities, "Rabat");
		tapRow(menu, "Complément d'adresse");
		Dialog rabatDialog = ShadowDialog.getLatestDialog();
		ListView rabatStreets = (ListView) rabatDialog.findViewById(R.id.list_view);
		((EditText) rabatDialog.findViewById(R.id.filter_edit_text)).setText("Bou");
		// With the same three letters, Rabat's query returns one street.
		waitFor(() -> MobiFineActivity.currentTask == null && rabatStreets.getAdapter().getCount() == 1);
		// Changing the city already dropped the earlier street from the menu, before a new street
		// was picked.
		assertFalse(texts(menu).contains("Boulevard Zerktouni"));
		tapRow(rabatStreets, "Boulevard Hassan II");

		choose.findViewById(R.id.choose_address_submit).performClick();
		// The chosen address comes back serialized under "address", with Rabat's street
		// coordinates checked to 1e-9.
		Address address = (Address) shadowOf(choose).getResultIntent().getSerializableExtra("address");
		assertEquals("Rabat", address.getCity());
		assertEquals("Boulevard Hassan II", address.getStreet());
		assertEquals(34.0210, address.getLatitude(), 1e-9);
		assertEquals(-6.8290, address.getLongitude(), 1e-9);
	}

	@Test
	public void myPositionWhenGoingToAFavourite() {
		// The favourite is first added from a quick search for the station, so the favourites
		// screen has a row to go to.
		ShowPoiListActivity list = quickSearch("gare");
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		tapRow(rows, "Gare de Casa-Voyageurs");
		chooseAction(R.string.poi_add_to_favorites);
		press(alertWith(R.string.poi_favorite_added_ok), AlertDialog.BUTTON_POSITIVE);
		main.findViewById(R.id.main_screen_favorites).performClick();
		ShowFavoriteListActivity favorites = open(nextStarted(main));
		waitFor(() -> MobiFineActivity.currentTask == null);
		tapRow((ListView) favorites.findViewById(android.R.id.list), "Gare de Casa-Voyageurs");
		chooseAction(R.string.poi_go_to);

		ChooseAddressActivity choose = open(nextStarted(favorites));
		ListView menu = (ListView) choose.findViewById(R.id.choose_address_list_menu);
		// This path offers five rows, with the own position first, against two rows for the user
		// in the first test.
		assertEquals(5, menu.getAdapter().getCount());
		tapRow(menu, 0);
		// Own position chosen: city and street rows go.
		assertEquals(3, menu.getAdapter().getCount());
		choose.findViewById(R.id.choose_address_submit).performClick();
		Intent result = shadowOf(choose).getResultIntent();
		assertTrue(((Address) result.getSerializableExtra("address")).isMyPosition());
		// startAdr marks the chosen address as the start, and poiAddress carries the favourite's
		// coordinates as the destination.
		assertTrue(result.getBooleanExtra("startAdr", false));
		Address poi = (Address) result.getSerializableExtra("poiAddress");
		assertEquals(33.5900, poi.getLatitude(), 1e-9);
		assertEquals(-7.5910, poi.getLongitude(), 1e-9);
	}
}
