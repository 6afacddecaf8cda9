package com.telrinex.mobifine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrinex.mobifine.activities.MainScreenActivity;
import com.telrinex.mobifine.activities.ShowPoiListActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers of the POI tests: the quick search from the launcher, list rows, quick actions, dialogs. */
public abstract class PoiTestCase extends AppTestCase {

	/** The launcher of the last quickSearch. */
	protected MainScreenActivity main;

	/** Signs in with a fix in Casablanca and runs the main screen's quick search: its result list. */
	protected ShowPoiListActivity quickSearch(String keyword) {
		locate(LAT, LON);
		main = signIn();
		AutoCompleteTextView box = (AutoCompleteTextView) main.findViewById(R.id.main_screen_quick_search);
		box.setText(keyword);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return open(nextStarted(main));
	}

	/** Lets the main looper run the frames and posts due within a short while (layout, menus). */
	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Taps the row of a list (its view as laid out on screen) whose texts contain the given text. */
	protected static void tapRow(ListView list, String text) {
		settle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(text)) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
		}
		fail("no row with " + text + " in:\n" + texts(list));
	}

	/** Taps a list row by position. */
	protected static void tapRow(ListView list, int position) {
		settle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position, row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** The entries of the quick action popup opened by the last row tap. */
	protected static List<TextView> actions() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no quick action popup", popup);
		List<TextView> items = new ArrayList<>();
		ViewGroup track = (ViewGroup) popup.getContentView();
		for (int i = 0; i < track.getChildCount(); i++) {
			items.add((TextView) track.getChildAt(i));
		}
		return items;
	}

	protected static List<String> actionTitles() {
		List<String> titles = new ArrayList<>();
		for (TextView item : actions()) {
			titles.add(item.getText().toString());
		}
		return titles;
	}

	/** Picks an entry of the quick action popup by its title. */
	protected static void chooseAction(int title) {
		for (TextView item : actions()) {
			if (item.getText().toString().equals(context().getString(title))) {
				item.performClick();
				settle();
				return;
			}
		}
		fail("no action " + context().getString(title) + " in " + actionTitles());
	}

	/** Types a query in the search box of the screen's action bar (menu_search). */
	protected static void searchInActionBar(Activity activity, String query) {
		settle();
		Toolbar bar = find(activity.getWindow().getDecorView(), Toolbar.class);
		assertNotNull("no action bar", bar);
		MenuItem item = bar.getMenu().findItem(R.id.menu_search);
		assertNotNull("no search item", item);
		MenuItemCompat.expandActionView(item);
		((SearchView) MenuItemCompat.getActionView(item)).setQuery(query, false);
	}

	@SuppressWarnings("unchecked")
	private static <V> V find(View view, Class<V> type) {
		if (type.isInstance(view)) {
			return (V) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The alert dialog on screen, once it shows the given message. */
	protected static AlertDialog alertWith(int message) {
		String text = context().getString(message);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		settle();
	}
}
