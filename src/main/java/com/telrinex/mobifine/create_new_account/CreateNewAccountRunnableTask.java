/*
 * Creates a user account on the server and stores it locally, returning OK (0) or CONNEXION_ERROR
 * (-1). It sends the display size and a fresh random hash to createNewUser. Status 0 leads to
 * saving the phone number, IMSI and applications, clearing stored POIs and marking the session
 * connected. Any other status hands the work to the SMS-based task on a separate thread and
 * returns that task's result, which may also be its ACCOUNT_CREATION_ERROR (1). call blocks until
 * the whole process ends, so it belongs on a worker thread.
 */
package com.telrinex.mobifine.create_new_account;

import android.app.Activity;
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

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class CreateNewAccountRunnableTask implements Callable<Integer> {

	private Activity activity;
	private User user = new User();
	private WebservicesProxy webservicesProxy;

	public static final Integer CONNEXION_ERROR=-1;
	public static final Integer OK=0;

	public CreateNewAccountRunnableTask(Activity activity) {
		super();
		this.activity = activity;
		this.webservicesProxy = WebservicesProxySingleton.getInstance(activity);
	}

	public Integer  call() throws Exception {
		Log.d(activity.getResources().getString(R.string.app_name),"Background thread starting "+SessionIdManager.getSessionId());
		// default display requirements
		Display disp = activity.getWindowManager().getDefaultDisplay();
		final int displayWidth = disp.getWidth();
		final int displayHeight = disp.getHeight();
		// default user config
		user.setDisplayWidth(displayWidth);
		user.setDisplayHeight(displayHeight);
		user.setNickName("");
		DatabaseHelper helper = new DatabaseHelper(activity);
		try {
			String authHash = UUID.randomUUID().toString();
			String  appId=activity.getText(R.string.app_name).toString();
			// Dimensions are sent doubled: a 480 by 800 display is reported as 960 by 1600, while
			// the stored user keeps 480 by 800.
			Yl_NewUserResponse response = webservicesProxy
					.getWsInit()
					.createNewUser("", authHash, "", activity.getText(R.string.version_name).toString(), displayWidth*2, displayHeight*2, appId);
			// if data in response
			if (response.getStatus() == 0) {
				user.setPhoneNumber(response.getPhoneNumber());
				user.setImsi(TelephonyHelper.getImsi(activity));
				// The user is persisted before the POI table is cleared and the connection
				// flagged, so a failure in either later step leaves the user saved but still
				// returns CONNEXION_ERROR.
				DatabaseHelper.persistUserData(user,
						response.getApplications(), helper.getUserDao());
				// Clear leftover POI data
				TableUtils.clearTable(new AndroidConnectionSource(helper),
						POI.class);
				TimeOutManager.setConnected(true);
				return OK;

			} else {
				// otherwise fall back to account creation by SMS
				CreateNewAccountSMSRunnableTask createNewAccountSMSTask = new CreateNewAccountSMSRunnableTask(
						activity);
				FutureTask<Integer> futureTask = new FutureTask<Integer>(
						createNewAccountSMSTask);
				(new Thread(futureTask)).start();
				// get() blocks this thread until the SMS task finishes; an exception it throws
				// comes back wrapped and is caught below as a connection error.
				return futureTask.get();// Wait till task is done...
			}

		} catch (Exception e) {
			Log.e(activity.getText(R.string.app_name).toString(),
					e.getMessage(), e);
			return CONNEXION_ERROR;
		}finally {
			// Closes only this helper; the SMS task opens and closes its own.
			helper.close();
		}

	}

}
