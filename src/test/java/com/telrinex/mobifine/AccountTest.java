/*
 * Tests the sign-in the launcher runs on start, using the AppTestCase helpers. signIn and
 * startMain open the launcher, and waitFor pumps the main looper until a condition holds. Each
 * test starts from AppTestCase's reset state: no stored user, not connected, and a known IMSI. The
 * tests cover account creation then logon with the stored row, a stored number the server refuses,
 * and the unidentified-line path, where the app sends an SMS and the server later receives it. The
 * last two cancel the progress dialog and check that MobiFineActivity.currentTask, the task slot
 * shared by the screens, ends up cleared.
 */
package com.telrinex.mobifine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.SmsManager;

import com.telrinex.mobifine.activities.MainScreenActivity;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.common.TimeOutManager;
import com.telrinex.mobifine.create_new_account.CreateNewAccountSMSTask;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.user.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;

/** Jobs 1 and 2: the start signs in, with a new account, by logon, or through the SMS fallback. */
public class AccountTest extends AppTestCase {

	@Test
	public void startCreatesAnAccountThenLogsOnWithTheStoredLine() {
		signIn();
		// storedUser reads row id 0 through a fresh DatabaseHelper, so these checks see what
		// creation saved: the SIM's IMSI, a non-empty number and the expected subscription price
		// string.
		User user = storedUser();
		assertNotNull(user);
		assertEquals(IMSI, user.getImsi());
		assertFalse(user.getPhoneNumber().isEmpty());
		assertEquals("7:5,30:20", user.getSmsSubsPrice());

		// Next start: the stored line matches the SIM, so the app logs on.
		TimeOutManager.setConnected(false);
		// The flag was cleared first because signIn waits on isConnected; left true, this second
		// sign-in would return at once without the app logging on.
		signIn();
		assertEquals(user.getPhoneNumber(), storedUser().getPhoneNumber());
	}

	@Test
	public void logOnWithALineTheServerDoesNotKnowIsRefused() {
		signIn();
		DatabaseHelper helper = new DatabaseHelper(context());
		// Rewrites the stored line, through the same DAO the app reads at start, to a number the
		// server has no account for.
		User user = helper.getUserDao().queryForId(0);
		user.setPhoneNumber("212699999999");
		helper.getUserDao().update(user);
		helper.close();

		TimeOutManager.setConnected(false);
		startMain();
		// Waits for the alert carrying the invalid-user message, not just any alert, so an earlier
		// unrelated dialog cannot satisfy the wait.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
						.equals(context().getString(R.string.main_screen_invalid_user_message)));
		assertFalse(TimeOutManager.isConnected());
	}

	@Test
	public void unidentifiedLineCreatesTheAccountThroughAnSms() {
		// With the line unidentified, direct creation cannot succeed and the app falls back to
		// sending an SMS.
		server.setLineUnidentified(true);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		startMain();
		waitFor(() -> sms.getLastSentTextMessageParams() != null);
		assertEquals("9100", sms.getLastSentTextMessageParams().getDestinationAddress());
		// The operator's gateway hands the SMS to the server, with the sender's number.
		server.deliverSms("0661234567", sms.getLastSentTextMessageParams().getText());
		waitFor(() -> TimeOutManager.isConnected());
		assertEquals("212661234567", storedUser().getPhoneNumber());
	}

	@Test
	public void backOnTheProgressDialogWhileTheSmsAccountIsAwaited() {
		server.setLineUnidentified(true);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		startMain();
		waitFor(() -> sms.getLastSentTextMessageParams() != null);
		// Back on the progress dialog while the task polls for the account.
		AsyncTask<?, ?, ?> task = MobiFineActivity.currentTask;
		ShadowDialog.getLatestDialog().cancel();
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(MobiFineActivity.currentTask);
		// Checks that cancelling also unregistered the receiver for the SMS_SENT broadcast.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("SMS_SENT")));
	}

	@Test
	public void backOnTheProgressDialogBeforeTheAccountTasksRunThenSignInAgain() {
		server.setLineUnidentified(true);
		PausedExecutorService background = new PausedExecutorService();
		// Background work of AsyncTasks now queues until runAll, so the dialog can be cancelled
		// before the direct creation has run.
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<MainScreenActivity> main = Robolectric.buildActivity(MainScreenActivity.class).setup();
		// Back on the progress dialog before the direct creation ran.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(MobiFineActivity.currentTask);

		// Back on the screen the sign-in starts again; its SMS fallback is cancelled before it sends.
		main.pause().resume();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// Once the queued work and the looper have run, the slot holds the SMS creation task, the
		// fallback taken for the unidentified line.
		assertTrue(MobiFineActivity.currentTask instanceof CreateNewAccountSMSTask);
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(MobiFineActivity.currentTask);
	}
}
