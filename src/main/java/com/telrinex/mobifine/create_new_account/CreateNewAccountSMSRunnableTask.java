/*
 * Creates an account through an SMS round trip: it sends a message holding a fresh random hash,
 * then polls the server with getNewUser for an account tied to that hash. sendSMS registers two
 * broadcast receivers that only log the send and delivery reports. The finally block in call
 * unregisters them and closes the database helper opened in the constructor. A status-0 response
 * is saved as in the direct creation path and returns OK. Running out of attempts returns
 * ACCOUNT_CREATION_ERROR, and any exception returns CONNEXION_ERROR.
 */
package com.telrinex.mobifine.create_new_account;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Display;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.SessionIdManager;
import com.telrinex.mobifine.common.TimeOutManager;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.user.User;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;
import com.telrinex.mobifine.rest.ws.init.Yl_NewUserResponse;
import com.telrinex.mobifine.rest.ws.poi.POI;
import com.telrinex.mobifine.util.TelephonyHelper;

import java.text.MessageFormat;
import java.util.UUID;
import java.util.concurrent.Callable;

public class CreateNewAccountSMSRunnableTask implements Callable<Integer> {

	private Activity activity;
	/**
	 * Opened in the constructor and closed when call ends, so an instance supports a single call.
	 */
	private DatabaseHelper helper;
	private User user = new User();
	private WebservicesProxy webservicesProxy;
	/**
	 * Counts failed polls and bounds the loop in call.
	 */
	private int repeat = 0;
	private BroadcastReceiver smsSentReceiver;
	private BroadcastReceiver smsDeliveredReceiver;

	public static final Integer CONNEXION_ERROR = -1;
	public static final Integer OK = 0;
	/**
	 * Returned when all three polls come back with a non-zero status.
	 */
	public static final Integer ACCOUNT_CREATION_ERROR = 1;

	public CreateNewAccountSMSRunnableTask(Activity activity) {
		super();
		this.activity = activity;
		this.helper = new DatabaseHelper(activity);
		this.webservicesProxy = WebservicesProxySingleton.getInstance(activity);
	}

	public Integer call() throws Exception {
		Log.d(activity.getResources().getString(R.string.app_name),
				"Background thread starting " + SessionIdManager.getSessionId());
		// default display requirements
		Display disp = activity.getWindowManager().getDefaultDisplay();
		final int displayWidth = disp.getWidth();
		final int displayHeight = disp.getHeight();
		// default user config
		user.setDisplayWidth(displayWidth);
		user.setDisplayHeight(displayHeight);
		user.setNickName("");

		String authHash = UUID.randomUUID().toString();
		try {
			// The template receives the hash as its first argument and a single space for each of
			// the other two.
			String msg = MessageFormat.format(
					activity.getText(R.string.new_account_sms_template)
							.toString(), authHash, " ", " ");
			// The SMS goes out before polling starts; its send and delivery results are only
			// logged by the receivers and never change the returned code.
			sendSMS("9100", msg);
			String appId = activity.getText(R.string.app_name).toString();

			// With 3 failed polls and a 3 s sleep before each, the loop spends at least 9 s before
			// giving up.
			while (repeat < 3) {// repeat max 3 times...
				Thread.sleep(3000);// wait 3 sec
				Yl_NewUserResponse response = webservicesProxy
						.getWsInit()
						.getNewUser(
								authHash,
								activity.getText(R.string.version_name)
										.toString(), displayWidth * 2,
								displayHeight * 2, appId);

				if (repeat >= 3) {// if no data - account creation failed
					return ACCOUNT_CREATION_ERROR;
				}

				// Status 0 means the account data arrived; it is stored as in the direct creation
				// path: user first, then the POI table cleared, then the session marked connected.
				if (response.getStatus() == 0) { // account data received,
													// create the account
					user.setPhoneNumber(response.getPhoneNumber());
					user.setImsi(TelephonyHelper.getImsi(activity));
					DatabaseHelper.persistUserData(user,
							response.getApplications(), helper.getUserDao());
					// Clear leftover POI data
					TableUtils.clearTable(new AndroidConnectionSource(helper),
							POI.class);
					TimeOutManager.setConnected(true);
					return OK;
				} else {// add next try - repeat getNewUser (max 3 times)
					// Any non-zero status counts as one failed attempt.
					repeat++;
				}
			}

		} catch (Exception e) {
			Log.e(activity.getText(R.string.app_name).toString(),
					e.getMessage(), e);
			return CONNEXION_ERROR;
		} finally {
			// Both receivers are dropped whatever the outcome, so send or delivery reports that
			// arrive after call returns are no longer logged.
			activity.unregisterReceiver(smsSentReceiver);
			activity.unregisterReceiver(smsDeliveredReceiver);
			helper.close();

		}
		// Reached only after the loop ends without a status-0 response.
		return ACCOUNT_CREATION_ERROR;
	}

	// ---sends an SMS message---
	private void sendSMS(String phoneNumber, String message) {
		// These action strings link each PendingIntent to the receiver registered with the
		// matching filter.
		final String SENT = "SMS_SENT";
		final String DELIVERED = "SMS_DELIVERED";
		final String tag = activity.getText(R.string.app_name).toString();

		PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0,
				new Intent(SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(activity, 0,
				new Intent(DELIVERED), 0);

		// ---when the SMS has been sent---
		smsSentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// getResultCode carries the send result; codes other than the listed ones are
				// ignored.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Log.d(tag, "SMS sent");
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Log.d(tag, "Generic failure");
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Log.d(tag, "No service");
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Log.d(tag, "Null PDU");
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Log.d(tag, "Radio off");
					break;
				}
			}
		};
		// Receivers are registered on the activity and kept in fields so that call can unregister
		// them.
		activity.registerReceiver(smsSentReceiver, new IntentFilter(SENT));

		// ---when the SMS has been delivered---
		smsDeliveredReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Log.d(tag, "SMS delivered");
					break;
				case Activity.RESULT_CANCELED:
					Log.d(tag, "SMS not delivered");
					break;
				}
			}
		};
		activity.registerReceiver(smsDeliveredReceiver, new IntentFilter(
				DELIVERED));

		SmsManager sms = SmsManager.getDefault();
		// A null service-centre address makes SmsManager use the device default; sentPI and
		// deliveredPI fire the two broadcasts handled above.
		sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
	}

}
