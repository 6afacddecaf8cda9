/*
 * Tests the downloaded-maps screen against MapEntry rows written straight into the database.
 * stored reads the names back through a fresh DatabaseHelper, and act opens a row's popup and
 * clicks the action with the given text. press clicks a button of the latest alert, idles the
 * looper and returns whatever alert is latest afterwards, and name types into the latest alert's
 * name field. Each helper works on the latest alert, so the order of presses decides which dialog
 * is hit.
 */
package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrinex.mobifine.activities.MainScreenActivity;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.map.MapEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 22: the downloaded maps listed, renamed (not to a name taken) and deleted. */
public class DownloadedMapsTest extends AppTestCase {

	private static List<String> stored() {
		DatabaseHelper helper = new DatabaseHelper(context());
		List<String> names = new ArrayList<>();
		// The expected lists compare in the order queryForAll returns the rows.
		for (MapEntry entry : helper.getMapEntryDao().queryForAll()) {
			names.add(entry.getName());
		}
		helper.close();
		return names;
	}

	/** Presses a row of the list, then the action of that title in the popup it opens. */
	private static void act(ListView list, int row, String action) {
		// Row views exist only once the list is laid out, so this waits until the list has a child
		// at that position.
		waitFor(() -> list.getChildCount() > row);
		list.performItemClick(list.getChildAt(row), row, row);
		// Each child of the popup's content is cast to TextView; the loop stops at the first whose
		// text equals the action.
		ViewGroup actions = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < actions.getChildCount(); i++) {
			if (((TextView) actions.getChildAt(i)).getText().toString().equals(action)) {
				actions.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no action " + action);
	}

	private static AlertDialog press(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		// Idling lets any dialog the click opens be shown before the latest alert is read back.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void name(String name) {
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.map_name)).setText(name);
	}

	@Test
	public void listRenameAndDeleteMaps() {
		MainScreenActivity main = signIn();
		DatabaseHelper helper = new DatabaseHelper(context());
		helper.getMapEntryDao().create(new MapEntry("Casa centre", 33580000, -7600000, 33570000, -7590000));
		helper.getMapEntryDao().create(new MapEntry("Rabat", 34030000, -6850000, 34020000, -6840000));
		helper.close();

		main.findViewById(R.id.main_screen_downloaded_maps).performClick();
		Activity maps = open(nextStarted(main));
		ListView list = (ListView) maps.findViewById(R.id.select_from_list_listview);
		// texts joins each visible TextView with a newline, so this checks both the names and
		// their order.
		waitFor(() -> texts(list).equals("Casa centre\nRabat\n"));

		// Rename: a name already taken (whatever its case) is refused, then a new one is kept.
		act(list, 0, context().getString(R.string.map_rename));
		assertEquals("Casa centre", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.map_name)).getText().toString());
		// "rabat" differs from the taken "Rabat" only in case, which the screen still refuses.
		name("rabat");
		AlertDialog refused = press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Carte existante", String.valueOf(shadowOf(refused).getTitle()));
		// Dismisses the refusal; the next name is typed into the latest alert's name field.
		press(AlertDialog.BUTTON_POSITIVE);
		name("Anfa");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of("Anfa", "Rabat"), stored());
		waitFor(() -> texts(list).equals("Anfa\nRabat\n"));
		// Renaming another map starts from that map's name.
		act(list, 1, context().getString(R.string.map_rename));
		assertEquals("Rabat", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.map_name)).getText().toString());
		// The negative button closes the rename without a change.
		press(AlertDialog.BUTTON_NEGATIVE);

		// Delete, once confirmed.
		act(list, 1, context().getString(R.string.map_delete));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of("Anfa"), stored());
		waitFor(() -> texts(list).equals("Anfa\n"));
		// Deleting a map leaves the screen open.
		assertFalse(maps.isFinishing());
	}

	@Test
	public void noMapsTheSearchBoxFiltersNothing() {
		MainScreenActivity main = signIn();
		main.findViewById(R.id.main_screen_downloaded_maps).performClick();
		Activity maps = open(nextStarted(main));
		// With no maps stored, searching in the action bar must not close the screen.
		PoiTestCase.searchInActionBar(maps, "Casa");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(maps.isFinishing());
	}
}
