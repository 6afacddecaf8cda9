/*
 * Robolectric test of a POI's details, built on the quick search of PoiTestCase. It opens the row
 * action menu twice from the result list: first to call the POI, then to open its details screen.
 * On that screen it checks the shown fields, calls through the phone number and shares through the
 * share text, found by a depth-first walk of the view tree.
 */
package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telrinex.mobifine.activities.ShowPoiDetails;
import com.telrinex.mobifine.activities.ShowPoiListActivity;

import org.junit.Test;

/** Job 9: a POI's details; call and share it. */
public class PoiDetailsTest extends PoiTestCase {

	/**
	 * Fails the test when no clickable view with that exact text is found.
	 */
	private static void tapText(View view, String text) {
		if (!tapFirst(view, text)) {
			fail("no " + text);
		}
	}

	/**
	 * Depth-first over the view tree; the first text view with equal text and a click listener is
	 * clicked, and its click result is returned.
	 */
	private static boolean tapFirst(View view, String text) {
		// Views without click listeners are skipped, so a label holding the same text is not
		// taken.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// The walk stops at the first hit, so later matches are never clicked.
				if (tapFirst(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void detailsOfAPoiThenCallAndShareIt() {
		ShowPoiListActivity list = quickSearch("hyatt");
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		tapRow(rows, "Hôtel Hyatt Regency");
		chooseAction(R.string.poi_make_call);
		Intent call = nextStarted(list);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes to the first phone number, with no spaces.
		assertEquals("tel:0522431234", call.getDataString());

		// The same row is tapped again to bring the action list back for the second action.
		tapRow(rows, "Hôtel Hyatt Regency");
		chooseAction(R.string.poi_details);
		ShowPoiDetails details = open(nextStarted(list));
		String shown = texts(details.getWindow().getDecorView());
		// Each field is checked apart, and the failure shows the whole screen text.
		for (String field : new String[] {"Hôtel Hyatt Regency", "Place des Nations Unies, Casablanca", "Hôtel 5 étoiles", "0522431234",
				"0522431334", "reservation@hyatt-casa.example", "www.hyatt-casa.example"}) {
			assertTrue(field + " in\n" + shown, shown.contains(field));
		}

		// The phone number calls it.
		details.findViewById(R.id.poi_list_header_phone).performClick();
		assertEquals("tel:0522431234", nextStarted(details).getDataString());

		// The share entry is found by its visible label.
		tapText(details.getWindow().getDecorView(), context().getString(R.string.share));
		Intent chooser = nextStarted(details);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The real send intent is wrapped in the chooser's EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Hôtel Hyatt Regency (Finja)", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The text starts with title, description and address on their own lines; phone and site
		// follow with their labels.
		assertTrue(text, text.startsWith("Hôtel Hyatt Regency - Hôtel 5 étoiles\nPlace des Nations Unies, Casablanca\n")
				&& text.contains("Tel : 0522431234") && text.contains("Site : www.hyatt-casa.example"));
	}
}
