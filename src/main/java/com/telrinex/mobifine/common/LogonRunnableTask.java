/*
 * Runs the same log-on call as LogOnTask, synchronously, and maps the response to an Integer code.
 * This lets ConnectionRequestHandlerTask run it on a thread and wait for it. It saves the user
 * data and marks the session connected before looking at the version, so an update code still
 * leaves the user connected. Any failure inside the call becomes CONNEXION_ERROR.
 */
package com.telrinex.mobifine.common;

import android.app.Activity;
import android.util.Log;
import android.view.Display;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.user.User;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;
import com.telrinex.mobifine.rest.ws.init.Yl_MobiFineLogOnResponse;

import java.util.concurrent.Callable;

public class LogonRunnableTask implements Callable<Integer> 
{
	/**
	 * Codes returned by call(); the update codes equal the newVersion values they stand for.
	 */
	public static final Integer CONNEXION_ERROR = -1;
	public static final Integer OK = 0;
	public static final Integer UPDATE_OPTIONAL = 1;
	public static final Integer UPDATE_MANDATORY = 2;

	private WebservicesProxy webservicesProxy;
	private Activity activity;
	private User user;

	public LogonRunnableTask(Activity context, User user)
	{
		this.activity = context;
		this.user = user;
		this.webservicesProxy = WebservicesProxySingleton.getInstance(context);
	}

	@Override
	public Integer call() throws Exception
	{

		Log.d(activity.getResources().getString(R.string.app_name), "Background thread starting " + SessionIdManager.getSessionId());
		// This step runs outside the try, so an exception here escapes call(); through a
		// FutureTask it reaches the waiting caller as ExecutionException.
		Display display = activity.getWindowManager().getDefaultDisplay();
		int targetDisplayWidthPixel = display.getWidth();
		int targetDisplayHeightPixel = display.getHeight();
		user.setDisplayWidth(targetDisplayWidthPixel);
		user.setDisplayHeight(targetDisplayHeightPixel);

		try
		{
			final String ACTIVITY_NAME = "MobiFine";

			Yl_MobiFineLogOnResponse result =
				webservicesProxy.getWsInit().MobileAppsLogOn(Long.parseLong(user.getPhoneNumber()),
						"",
						"",
						this.activity.getText(R.string.version_name).toString(), // AppVersion
						targetDisplayWidthPixel*2, // doubled display width
						targetDisplayHeightPixel*2, // doubled display height
						ACTIVITY_NAME, // activity name
						"0"
				);

			DatabaseHelper databaseHelper = new DatabaseHelper(activity);
			try
			{
				// This runs for every response that arrives, whatever its version. The helper is
				// closed in finally even when the save throws.
				DatabaseHelper.persistUserData(user, result.getApplications(), databaseHelper.getUserDao());
			}
			finally
			{
				databaseHelper.close();
			}
			// The session is marked connected even when an update is pending, unlike in LogOnTask.
			TimeOutManager.setConnected(true);
			// newVersion 1 returns UPDATE_OPTIONAL and 2 returns UPDATE_MANDATORY; any other value
			// falls through to OK.
			if (result.getNewVersion() == 1)
			{
				/* optional */
				return UPDATE_OPTIONAL;
			}
			else if (result.getNewVersion() == 2)
			{
				/* mandatory */
				return UPDATE_MANDATORY;
			}
		}
		catch (Exception e)
		{
			Log.e(this.activity.getText(R.string.app_name).toString(), e.getMessage(), e);
			// This catches a non-numeric phone number, a null response (it fails at
			// getApplications) and any database failure, all as CONNEXION_ERROR.
			return CONNEXION_ERROR;
		}
		return OK;
	}

}
