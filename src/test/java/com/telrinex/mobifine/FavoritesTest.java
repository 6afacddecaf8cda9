/*
 * Tests favourites, added from a pharmacy search through a row's action dialog and shown on the
 * favourites screen. favorites() reads the favourite table back as "title reviews note" strings.
 * rateOnServer posts a rating straight to the local server's addComment endpoint, so that opening
 * the favourites screen stores a changed rating. The checks wait on the task slot and on adapter
 * counts before reading the rows.
 */
package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.activities.ShowFavoriteListActivity;
import com.telrinex.mobifine.activities.ShowPoiListActivity;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.rest.ws.poi.POI;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Job 11: favourites added from the result list, listed with their filter and ratings refreshed, removed. */
public class FavoritesTest extends PoiTestCase {

	private static List<String> favorites() {
		DatabaseHelper helper = new DatabaseHelper(context());
		List<String> titles = new ArrayList<>();
		for (POI poi : helper.getFavoriteDao().queryForAll()) {
			// For example, "Pharmacie Zerktouni 1 4.0" is one review with a note of 4.0.
			titles.add(poi.getTitle() + " " + poi.getAvis() + " " + poi.getNote());
		}
		helper.close();
		return titles;
	}

	/** Another user rates a POI, as the app's addComment does. */
	private static void rateOnServer(int poiId, int note) throws IOException {
		// No port is given, so the request goes to port 80, where AppTestCase starts the server.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/ws/poi/addComment").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The JSON body is built by hand: a POI id, a note and an empty comment.
			out.write(("{\"piId\":" + poiId + ",\"note\":" + note + ",\"comment\":\"\"}").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}

	private static void add(ListView rows, String title) {
		tapRow(rows, title);
		chooseAction(R.string.poi_add_to_favorites);
		press(alertWith(R.string.poi_favorite_added_ok), AlertDialog.BUTTON_POSITIVE);
	}

	/** A row first shown for an address favourite, then reused for a POI's, shows the POI's info and rating. */
	@Test
	public void aRowReusedFromAnAddressShowsThePoisInfoAndRating() {
		ShowPoiListActivity list = quickSearch("pharmacie");
		// An address favourite is a POI holding only a title, with no description or rating of its
		// own.
		POI address = new POI();
		address.setTitle("Boulevard Zerktouni, Casablanca");
		DatabaseHelper helper = new DatabaseHelper(context());
		helper.getFavoriteDao().create(address);
		helper.close();
		add((ListView) list.findViewById(android.R.id.list), "Pharmacie Zerktouni");
		main.findViewById(R.id.main_screen_favorites).performClick();
		ShowFavoriteListActivity screen = open(nextStarted(main));
		waitFor(() -> MobiFineActivity.currentTask == null);
		ListView rows = (ListView) screen.findViewById(android.R.id.list);
		// The view built for position 0 is handed back as the convert view for position 1, as
		// ListView recycling would do.
		View row = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
		for (int id : new int[] {R.id.poi_menu_item_description, R.id.poi_menu_item_rating_bar, R.id.poi_menu_item_num_ratings}) {
			// Each of the three views must be visible again after reuse.
			assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
		}
	}

	@Test
	public void addListFilterAndRemoveFavouritesWithTheirRatingsRefreshed() throws IOException {
		ShowPoiListActivity list = quickSearch("pharmacie");
		// None yet: an empty screen, whose search box finds nothing.
		main.findViewById(R.id.main_screen_favorites).performClick();
		// The favourites screen is still empty here; searching it must find nothing and leave it
		// working.
		searchInActionBar(open(nextStarted(main)), "pha");
		settle();
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		add(rows, "Pharmacie du Boulevard");
		add(rows, "Pharmacie Zerktouni");
		// New favourites start with 0 reviews and a 0.0 note.
		assertEquals(List.of("Pharmacie du Boulevard 0 0.0", "Pharmacie Zerktouni 0 0.0"), favorites());
		// A favourite is offered for removal instead.
		tapRow(rows, "Pharmacie Zerktouni");
		// A row already in favourites offers removal in place of adding.
		assertTrue(actionTitles().contains(context().getString(R.string.poi_remove_from_favorites)));
		assertFalse(actionTitles().contains(context().getString(R.string.poi_add_to_favorites)));

		// POI id 2 is Pharmacie Zerktouni, which gets one rating of 4 from another user.
		rateOnServer(2, 4);
		main.findViewById(R.id.main_screen_favorites).performClick();
		ShowFavoriteListActivity screen = open(nextStarted(main));
		ListView favRows = (ListView) screen.findViewById(android.R.id.list);
		waitFor(() -> MobiFineActivity.currentTask == null);
		settle();
		// Opening the screen updated only that favourite's stored rating; the other keeps 0 and
		// 0.0.
		assertEquals(List.of("Pharmacie du Boulevard 0 0.0", "Pharmacie Zerktouni 1 4.0"), favorites());
		assertTrue(texts(favRows), texts(favRows).contains("(1 avis)"));

		// Filtered, the row left picks its own favourite.
		searchInActionBar(screen, "zerk");
		// The filter leaves one row, now at position 0.
		waitFor(() -> favRows.getAdapter().getCount() == 1);
		tapRow(favRows, "Pharmacie Zerktouni");
		chooseAction(R.string.poi_details);
		Intent details = nextStarted(screen);
		// The index sent with the details must point at Zerktouni in the pois array, not at
		// position 0 of the unfiltered data.
		assertEquals("Pharmacie Zerktouni",
				((POI) details.getParcelableArrayExtra("pois")[details.getIntExtra("poi_index", -1)]).getTitle());

		tapRow(favRows, "Pharmacie Zerktouni");
		chooseAction(R.string.poi_remove_from_favorites);
		// Removal takes effect only after the confirmation alert is accepted.
		press(alertWith(R.string.poi_delete_favorite), AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of("Pharmacie du Boulevard 0 0.0"), favorites());
		settle();
		// The removed favourite leaves the shown list as well as the database.
		assertFalse(texts(favRows).contains("Pharmacie Zerktouni"));
		assertTrue(texts(favRows).contains("Pharmacie du Boulevard"));
	}
}
