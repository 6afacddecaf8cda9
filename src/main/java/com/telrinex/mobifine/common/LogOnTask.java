/*
 * Performs a log-on as an AsyncTask. onPreExecute shows the progress dialog. doInBackground
 * records the screen size on the user and sends the phone number, app version and doubled screen
 * size to the log-on web service. onPostExecute hands the response to the activity, which it casts
 * to MainScreenActivity, clears the shared currentTask slot and picks a dialog. It stores user
 * data for valid users, but marks the session connected only when no new version is reported.
 */
package com.telrinex.mobifine.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.MainScreenActivity;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.user.User;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;
import com.telrinex.mobifine.rest.ws.init.Yl_MobiFineLogOnResponse;

/**
 * An asynchronous task which takes user info and tries to login.
 */
public class LogOnTask extends AsyncTask<String, Void, Yl_MobiFineLogOnResponse>
{
	private WebservicesProxy webservicesProxy;
	private Activity activity;
	private User user;

	public LogOnTask(Activity context, User user)
	{
		this.activity = context;
		this.user = user;
		this.webservicesProxy = WebservicesProxySingleton.getInstance(context);
	}

	/**
	 * Replaces the activity that the later callbacks use for dialogs, resources and the result
	 * hand-off.
	 */
	public void attach(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	protected Yl_MobiFineLogOnResponse doInBackground(String... args)
	{

		// The session id is generated on its first use, so this log line may create it.
		Log.d(activity.getResources().getString(R.string.app_name), "Background thread starting " + SessionIdManager.getSessionId());
		Display display = activity.getWindowManager().getDefaultDisplay();
		int targetDisplayWidthPixel = display.getWidth();
		int targetDisplayHeightPixel = display.getHeight();
		// The size is stored on the user before the call, so persistUserData later saves it with
		// the rest of the user data.
		user.setDisplayWidth(targetDisplayWidthPixel);
		user.setDisplayHeight(targetDisplayHeightPixel);

		try
		{
			final String ACTIVITY_NAME = "MobiFine";

			// parseLong throws for a phone number that is null or not numeric; the catch below
			// turns that into null, and then into the connection-error dialog.
			return webservicesProxy.getWsInit().MobileAppsLogOn(Long.parseLong(user.getPhoneNumber()),
					"",
					"",
					this.activity.getText(R.string.version_name).toString(), // AppVersion
					targetDisplayWidthPixel * 2, // doubled display width
					targetDisplayHeightPixel *2, // doubled display height
					ACTIVITY_NAME, // activity name
					"0"

			);

		}
		catch (Exception e)
		{
			Log.e(this.activity.getText(R.string.app_name).toString(), e.getMessage(), e);
			return null;
		}
	}

	@Override
	protected void onPreExecute()
	{
		activity.showDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
	}

	@Override
	protected void onPostExecute(Yl_MobiFineLogOnResponse result)
	{
		((MainScreenActivity) activity).setResult(result);
		MobiFineActivity.currentTask = null;
		activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
		DatabaseHelper databaseHelper = new DatabaseHelper(activity);
		if (!isCancelled())
		{
			// Check order: no response shows a connection error; an invalid user shows the
			// wrong-password dialog without saving anything. Version 1 or 2 saves the data and
			// shows an update dialog. Any other value saves the data and marks the session
			// connected.
			if (result == null)
			{
				activity.showDialog(Dialogs.CONNEXION_ERROR_DIALOG_ID);
			}
			else if (!result.getValidUser())
			{
				activity.showDialog(Dialogs.WRONG_PASSWORD_DIALOG_ID);
			}
			else if (result.getNewVersion() == 1)
			{
				/* optional */
				DatabaseHelper.persistUserData(user, result.getApplications(), databaseHelper.getUserDao());
				activity.showDialog(Dialogs.UPDATE_OPTIONAL_DIALOG_ID);
			}
			else if (result.getNewVersion() == 2)
			{
				/* mandatory */
				DatabaseHelper.persistUserData(user, result.getApplications(), databaseHelper.getUserDao());
				activity.showDialog(Dialogs.UPDATE_MANDATORY_DIALOG_ID);
			}
			else
			{
				DatabaseHelper.persistUserData(user, result.getApplications(), databaseHelper.getUserDao());
				TimeOutManager.setConnected(true);
			}

			databaseHelper.close();
		}
	}

	/**
	 * A cancelled task gets no onPostExecute; the slot and the dialog are released here, and the
	 * result is not used.
	 */
	@Override
	protected void onCancelled()
	{
		// Mirrors the cleanup at the start of onPostExecute without touching the result.
		MobiFineActivity.currentTask = null;
		activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
	}

}
