package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.telrinex.mobifine.activities.ChooseAddressActivity;
import com.telrinex.mobifine.activities.POIActivity;
import com.telrinex.mobifine.activities.SelectPoiActivity;
import com.telrinex.mobifine.activities.ShowPoiListActivity;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.util.StringHelper;

import java.sql.SQLException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6 and 7: the quick search with its history, and the POI search by category, keyword and address. */
public class PoiSearchTest extends PoiTestCase {

	private static String[] history() throws SQLException {
		DatabaseHelper helper = new DatabaseHelper(context());
		String[] names = DatabaseHelper.getAllHistoryEntriesNames(helper.getHistoryEntryDao());
		helper.close();
		return names;
	}

	@Test
	public void quickSearchListsThePoisAroundMeAndOffersTheKeywordAgain() throws SQLException {
		ShowPoiListActivity list = quickSearch("pharmacie");
		assertTrue(list.getIntent().getBooleanExtra("myPositionSelected", false));
		// The Casablanca pharmacies, nearest first; none of another city.
		String shown = texts(list.findViewById(android.R.id.list));
		assertTrue(shown, shown.indexOf("Pharmacie du Boulevard") >= 0
				&& shown.indexOf("Pharmacie du Boulevard") < shown.indexOf("Pharmacie Zerktouni"));
		assertFalse(shown, shown.contains("Rabat") || shown.contains("Agdal"));
		assertEquals(Arrays.asList("pharmacie"), Arrays.asList(history()));

		// Typing the start of it again offers it; picking it searches again, without a second entry.
		AutoCompleteTextView box = (AutoCompleteTextView) main.findViewById(R.id.main_screen_quick_search);
		box.setText("pha");
		waitFor(() -> box.getAdapter().getCount() == 1);
		assertEquals("pharmacie", box.getAdapter().getItem(0));
		// The host gives no window focus, so the drop-down is opened as a focused box opens it.
		box.showDropDown();
		settle();
		box.setListSelection(0);
		box.performCompletion();
		Intent again = nextStarted(main);
		assertEquals(2, again.getParcelableArrayExtra("pois").length);
		assertEquals(Arrays.asList("pharmacie"), Arrays.asList(history()));
	}

	/** The filters match without accents: a letter written as two (æ) leaves the letters after it in place. */
	@Test
	public void accentsAreDroppedAfterALetterWrittenAsTwo() {
		assertEquals("ex aequo a l'ecole", StringHelper.withoutAccents("ex æquo à l'école"));
	}

	@Test
	public void aSearchWithoutResultShowsAnEmptyListWhoseMenuOpensNothing() {
		ShowPoiListActivity list = quickSearch("xyzzy");
		assertEquals(0, list.getIntent().getParcelableArrayExtra("pois").length);
		searchInActionBar(list, "pha");
		settle();
		shadowOf(list).clickMenuItem(R.id.menu_map);
		shadowOf(list).clickMenuItem(R.id.menu_camera);
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void searchByCategoryKeywordAndCityThenFilterTheList() {
		main = signIn();
		main.findViewById(R.id.main_screen_poi).performClick();
		POIActivity search = open(nextStarted(main));
		ListView menu = (ListView) search.findViewById(R.id.poi_list_menu);

		// Category from the tree: a category opens on a tap, a type is picked.
		tapRow(menu, 1);
		Intent treeIntent = nextStarted(search);
		SelectPoiActivity tree = open(treeIntent);
		ListView nodes = (ListView) tree.findViewById(R.id.mainTreeView);
		tapRow(nodes, "Santé");
		tapRow(nodes, "Pharmacie");
		assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());
		shadowOf(search).receiveResult(treeIntent, Activity.RESULT_OK, shadowOf(tree).getResultIntent());

		// Keyword
		tapRow(menu, 2);
		AlertDialog keyword = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) keyword.findViewById(R.id.dialog_edittext)).setText("boulevard");
		press(keyword, AlertDialog.BUTTON_POSITIVE);
		assertTrue(texts(menu), texts(menu).contains("Pharmacie [Santé]") && texts(menu).contains("boulevard"));

		// Address: a city; the search then starts by itself.
		tapRow(menu, 4);
		Intent chooseIntent = nextStarted(search);
		ChooseAddressActivity choose = open(chooseIntent);
		tapRow((ListView) choose.findViewById(R.id.choose_address_list_menu), "Ville");
		ListView cities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		tapRow(cities, "Casablanca");
		choose.findViewById(R.id.choose_address_submit).performClick();
		shadowOf(search).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());

		ShowPoiListActivity list = open(nextStarted(search));
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		settle();
		String shown = texts(rows);
		assertEquals(shown, 2, rows.getAdapter().getCount());
		assertTrue(shown, shown.contains("Pharmacie du Boulevard") && shown.contains("Pharmacie Zerktouni"));

		// The action bar's filter narrows the rows; a tap then picks the POI of the row shown.
		searchInActionBar(list, "zerktou");
		waitFor(() -> rows.getAdapter().getCount() == 1);
		settle();
		assertFalse(texts(rows).contains("Pharmacie du Boulevard"));
		tapRow(rows, "Pharmacie Zerktouni");
		chooseAction(R.string.poi_details);
		Intent details = nextStarted(list);
		assertEquals("Pharmacie Zerktouni", ((com.telrinex.mobifine.rest.ws.poi.POI) details.getParcelableArrayExtra("pois")[details
				.getIntExtra("poi_index", -1)]).getTitle());
	}
}
