/*
 * Rates a POI from the quick-search result list through the review form, the nickname prompt and
 * the confirmation, then checks the updated row and the reviews screen. Each activity is opened on
 * its own, so the form's result is handed back to the list by hand with receiveResult. Order
 * matters: the view-ratings action must be missing before the rating and present after it.
 */
package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telrinex.mobifine.activities.POIAddReviewActivity;
import com.telrinex.mobifine.activities.ShowPoiListActivity;
import com.telrinex.mobifine.activities.ShowPoiReviewsActivity;
import com.telrinex.mobifine.common.Activities;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 12: rate a POI, then read its reviews. */
public class ReviewsTest extends PoiTestCase {

	@Test
	public void rateAPoiThenReadItsReviews() {
		ShowPoiListActivity list = quickSearch("café");
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		tapRow(rows, "Café de France");
		// No review yet: nothing to read.
		assertFalse(actionTitles().contains(context().getString(R.string.poi_view_ratings)));
		chooseAction(R.string.poi_add_rating);
		// The intent is kept so the form's result can be delivered later against the same request.
		Intent rateIntent = nextStarted(list);
		POIAddReviewActivity rate = open(rateIntent);
		assertEquals("Votre note pour Café de France", ((TextView) rate.findViewById(R.id.poi_add_review_poi_name)).getText().toString());
		((RatingBar) rate.findViewById(R.id.poi_add_review_rating_bar)).setRating(4);
		rate.findViewById(R.id.poi_add_review_submit).performClick();

		// Without a nick name the user gives one first; the review then goes.
		AlertDialog nickName = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) nickName.findViewById(R.id.nick_name)).setText("Samir");
		// The nickname dialog comes first because the user has none; only after it is accepted
		// does the confirmation dialog appear.
		press(nickName, AlertDialog.BUTTON_POSITIVE);
		press(alertWith(R.string.add_review_ok), AlertDialog.BUTTON_POSITIVE);
		// RESULT_PI_ROW_UPDATED is what the form returns once the review is accepted; handing it
		// to the list and settling lets the row be redrawn.
		assertEquals(Activities.RESULT_PI_ROW_UPDATED, shadowOf(rate).getResultCode());
		shadowOf(list).receiveResult(rateIntent, shadowOf(rate).getResultCode(), shadowOf(rate).getResultIntent());
		settle();
		// "(1 avis)" shows the list row now counts the single review just given.
		assertTrue(texts(rows), texts(rows).contains("(1 avis)"));

		tapRow(rows, "Café de France");
		chooseAction(R.string.poi_view_ratings);
		ShowPoiReviewsActivity reviews = open(nextStarted(list));
		ListView comments = (ListView) reviews.findViewById(android.R.id.list);
		settle();
		// Two adapter entries for one review: the texts hold the POI name and Samir, and entry 1
		// carries the rating bar with the 4 that was given.
		assertEquals(2, comments.getAdapter().getCount());
		String shown = texts(comments);
		assertTrue(shown, shown.contains("Café de France") && shown.contains("Samir"));
		assertEquals(4f, ((RatingBar) comments.getChildAt(1).findViewById(R.id.poi_review_list_item_rating_bar)).getRating(), 0f);
	}
}
