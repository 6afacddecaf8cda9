/*
 * Checks quitting through a screen's menu, the what's new pager and the About screen. Quitting
 * spans two activities: the child's quit dialog finishes it with result 12, and the test hands
 * that result to the main screen, which must then finish and leave TimeOutManager disconnected.
 * The page helper searches the pager's laid-out children by title, since a ViewPager's child order
 * need not follow item positions.
 */
package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.telrinex.mobifine.activities.AboutActivity;
import com.telrinex.mobifine.activities.MainScreenActivity;
import com.telrinex.mobifine.activities.NewFeaturesActivity;
import com.telrinex.mobifine.common.TimeOutManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 5 and 26: quitting from a screen, the what's new pages and About. */
public class ScreensTest extends AppTestCase {

	/** The page of the pager that shows this title. */
	private static View page(ViewPager pager, String title) {
		// Only pages the pager has already created as children are searched, so a title outside
		// that range throws AssertionError.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (title.equals(((TextView) page.findViewById(R.id.new_features_title)).getText().toString())) {
				return page;
			}
		}
		throw new AssertionError("no page " + title);
	}

	@Test
	public void quitFromAScreenClosesItAndTheMainScreen() {
		MainScreenActivity main = signIn();
		main.findViewById(R.id.main_screen_about).performClick();
		Intent aboutIntent = nextStarted(main);
		AboutActivity about = open(aboutIntent);

		// clickMenuItem returns true only when the quit item exists and is handled.
		assertTrue(shadowOf(about).clickMenuItem(R.id.quit));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.quit_application_message), shadowOf(quit).getMessage().toString());
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle lets the click's work and the finish run on the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(about.isFinishing());
		// Result 12 is the code the main screen reacts to below.
		assertEquals(12, shadowOf(about).getResultCode());

		// Handing result 12, with no data, to the main screen must finish it too and end the
		// session.
		shadowOf(main).receiveResult(aboutIntent, 12, null);
		assertTrue(main.isFinishing());
		assertFalse(TimeOutManager.isConnected());
	}

	@Test
	public void whatsNewPagesAndAbout() {
		MainScreenActivity main = signIn();
		main.findViewById(R.id.main_screen_new_features).performClick();
		NewFeaturesActivity features = open(nextStarted(main));
		ViewPager pager = (ViewPager) features.findViewById(R.id.viewPager);
		String[] titles = context().getResources().getStringArray(R.array.new_features_titles);
		// Six pages, starting on the first.
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());

		// The discover button of page 0 moves the pager to page 1 once the looper runs.
		page(pager, titles[0]).findViewById(R.id.new_features_discover).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		// Page 1 must show entry 1 of new_features_texts, matching its title from
		// new_features_titles.
		assertEquals(context().getResources().getStringArray(R.array.new_features_texts)[1],
				((TextView) page(pager, titles[1]).findViewById(R.id.new_features_text)).getText().toString());
		// The pager's colour fades to the second page's.
		assertEquals(0xff08a300, ((ColorDrawable) ((TransitionDrawable) pager.getBackground()).getDrawable(1)).getColor());

		main.findViewById(R.id.main_screen_about).performClick();
		AboutActivity about = open(nextStarted(main));
		String shown = texts(about.findViewById(android.R.id.content));
		// The About texts, joined with newlines, must begin with the app name, then the version
		// line, then the start of the description.
		assertTrue(shown, shown.startsWith(context().getString(R.string.app_name) + "\nVersion 1.0\nLieux, itinéraires"));
	}
}
