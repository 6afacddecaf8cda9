/*
 * Checks the settings screen opened from the main screen. The test seeds two history entries and
 * one cache tile, then opens settings through the main screen's button. It changes the route type
 * in its dialog, ticks the two check rows, and empties the history and the tile cache through
 * their confirm dialogs. It finishes by reading the saved parameters back from a fresh
 * ItineraryParameters.
 */
package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.telrinex.mobifine.activities.MainScreenActivity;
import com.telrinex.mobifine.activities.SettingsActivity;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.history.HistoryEntry;
import com.telrinex.mobifine.itinerary.ItineraryParameters;
import com.telrinex.mobifine.map.DownloadFileCallableTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 25: the settings screen opened from the main screen. */
@Config(qualifiers = "h1200dp")
public class SettingsTest extends AppTestCase {

	/**
	 * Idles the main looper first so posted layout and adapter updates have run. The adapter
	 * position is then turned into a child index by subtracting the first visible position,
	 * because ListView only holds children for rows on screen.
	 */
	private static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String rowText(ListView list, int position) {
		return texts(row(list, position));
	}

	/**
	 * The position is also passed as the row id. Idling afterwards lets the click's posted work,
	 * such as showing a dialog, happen before the caller looks for it.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens its own helper and closes it again, so the count is read from the database rather than
	 * from the screen.
	 */
	private static long historyCount() {
		DatabaseHelper helper = new DatabaseHelper(context());
		long count = helper.getHistoryEntryDao().countOf();
		helper.close();
		return count;
	}

	@Test
	public void routeSettingsAreSavedAndHistoryAndTileCacheEmptied() throws IOException {
		MainScreenActivity main = signIn();
		DatabaseHelper helper = new DatabaseHelper(context());
		helper.getHistoryEntryDao().create(new HistoryEntry("pharmacie"));
		helper.getHistoryEntryDao().create(new HistoryEntry("hotel"));
		helper.close();
		// The parent directories are created first, because FileOutputStream cannot create missing
		// directories.
		File tile = new File(DownloadFileCallableTask.getCachePath(), "13/3920/3249.png.tile");
		tile.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(tile)) {
			// 2048 zero bytes give the cache a non-zero size for the cache row to show before it
			// is emptied.
			out.write(new byte[2048]);
		}

		main.findViewById(R.id.main_screen_settings).performClick();
		SettingsActivity settings = open(nextStarted(main));
		ListView list = (ListView) settings.findViewById(R.id.itinerary_parameters_list_menu);
		// Both rows fill in after the screen opens, so the test waits on their text. The "2
		// entrée(s)" matches the two history entries created above.
		waitFor(() -> rowText(list, 5).endsWith("2 entrée(s)\n") && rowText(list, 6).contains("cache 2"));

		// Route type: dialog 4 checks the current type, a pick changes the row.
		assertTrue(rowText(list, 1).contains(context().getString(R.string.itinerary_type_fastest_way)));
		click(list, 1);
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((RadioButton) types.findViewById(R.id.fastest_rb)).isChecked());
		types.findViewById(R.id.shortest_rb).performClick();
		// Picking a radio button closes the dialog by itself, with no button press.
		assertFalse(types.isShowing());
		assertTrue(rowText(list, 1).contains(context().getString(R.string.itinerary_type_shortest_way)));
		// The same dialog object is checked after reopening, so the checks rely on the screen
		// reusing it with its radio state updated.
		click(list, 1);
		assertTrue(((RadioButton) types.findViewById(R.id.shortest_rb)).isChecked());
		assertFalse(((RadioButton) types.findViewById(R.id.fastest_rb)).isChecked());
		// Negative closes the dialog and keeps the shortest type already chosen.
		types.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		click(list, 2);
		click(list, 3);
		// One click each leaves both boxes ticked, so both rows start unchecked.
		assertTrue(((CheckBox) row(list, 2).findViewById(R.id.menu_checkbox)).isChecked());
		assertTrue(((CheckBox) row(list, 3).findViewById(R.id.menu_checkbox)).isChecked());

		click(list, 5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// History is cleared in the background; the row text is awaited before the database count
		// is checked.
		waitFor(() -> rowText(list, 5).endsWith("0 entrée(s)\n"));
		assertEquals(0, historyCount());

		click(list, 6);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rowText(list, 6).contains("cache 0 o"));
		// Emptying the cache removes the cache directory itself, not just the tile file.
		assertFalse(new File(DownloadFileCallableTask.getCachePath()).exists());

		settings.findViewById(R.id.itinerary_parameters_submit).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		ItineraryParameters saved = new ItineraryParameters(context());
		// Choosing shortest is stored as type 1; the two ticked rows appear as isToll and
		// isUseDefaultSettings.
		assertEquals(1, saved.getItiType());
		assertTrue(saved.isToll());
		assertTrue(saved.isUseDefaultSettings());
	}
}
