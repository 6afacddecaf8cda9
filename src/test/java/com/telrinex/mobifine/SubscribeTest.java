/*
 * Checks the subscription screen against a server that refuses every payment. The first test opens
 * the screen from the main screen's subscribe button and reads the listed plans. It then tries to
 * buy a plan and to turn on auto-renewal, and each attempt is expected to end in a message dialog.
 * The second test shows that asking for the user's position without paid days leads to the
 * subscribe screen instead.
 */
package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.telrinex.mobifine.activities.MainScreenActivity;
import com.telrinex.mobifine.activities.SubscribeActivity;
import com.telrinex.mobifine.database.user.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 3, and the subscription gate: the server grants no paid days, so nothing is bought. */
public class SubscribeTest extends AppTestCase {

	/** Waits for a new message dialog (not the one shown before, nor a progress dialog) and gives its message. */
	private static String nextAlertMessage(AlertDialog before) {
		// Compares identity with the dialog shown before, so a message with the same text still
		// counts as new. ProgressDialog is an AlertDialog, so a progress dialog shown while the
		// request runs would otherwise match.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void plansAreListedAndBuyingOrAutoRenewalIsRefused() {
		MainScreenActivity main = signIn();
		main.findViewById(R.id.main_screen_subscribe).performClick();
		Intent next = nextStarted(main);
		assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());
		SubscribeActivity subscribe = open(next);

		// "7:5,30:20": two plans, then the auto-renewal row.
		assertEquals(context().getString(R.string.provisioning_subsciption_expired_message),
				((TextView) subscribe.findViewById(R.id.subscribe_message)).getText().toString());
		ListView list = (ListView) subscribe.findViewById(R.id.subscribe_list);
		// Three children: one per plan, then the auto-renewal row.
		assertEquals(3, list.getChildCount());
		// Each plan row reads as its days, the fixed label, then its price.
		assertEquals("7\njours, prix en DH :\n5\n", texts(list.getChildAt(0)));
		assertEquals("30\njours, prix en DH :\n20\n", texts(list.getChildAt(1)));
		assertEquals(context().getString(R.string.subscribe_activate_auto_subscription),
				((TextView) list.getChildAt(2).findViewById(R.id.subscriptionInfo)).getText().toString());

		list.getChildAt(0).findViewById(R.id.subscribe_button).performClick();
		// Passing null lets the first message dialog count.
		String message = nextAlertMessage(null);
		assertTrue(message, message.startsWith("Paiement refusé : le forfait de 7 jours (5 DH)"));

		// Kept so the next wait skips this refusal and waits for the auto-renewal answer.
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		list.getChildAt(2).findViewById(R.id.subscribe_button).performClick();
		assertEquals(context().getString(R.string.connexion_error), nextAlertMessage(refused));
		// A refused renewal leaves the subscribe screen open.
		assertFalse(subscribe.isFinishing());

		User user = storedUser();
		// Nothing bought: the stored user still has 0 paid days.
		assertEquals(0, user.getRemainingSubsDays());
		assertFalse(user.isSubscribed());
	}

	@Test
	public void unpaidUserAskingMyPositionGetsTheSubscribeScreen() {
		MainScreenActivity main = signIn();
		main.findViewById(R.id.main_screen_my_position).performClick();
		// The activity may start after a background check, so the test waits with peek, which
		// leaves the intent in place for the next call to take.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SubscribeActivity.class.getName(), next.intent.getComponent().getClassName());
		// The subscribe screen is started for a result, with request code 2.
		assertEquals(2, next.requestCode);
	}
}
