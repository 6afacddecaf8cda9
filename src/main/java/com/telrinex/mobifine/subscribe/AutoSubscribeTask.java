/*
 * Switches the user's automatic renewal on or off through the user web service off the UI thread,
 * with a progress dialog shown around the call. doInBackground reports null on any exception and
 * an empty string on success. onPostExecute then shows the connection-error dialog, shows an error
 * dialog for a non-empty message, or saves the new subscribed flag to the local database and
 * confirms. attach swaps in a new activity so the callbacks reach the live one.
 */
package com.telrinex.mobifine.subscribe;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.user.User;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;
import com.sakaroz.CustomAlertDialog;

public class AutoSubscribeTask extends AsyncTask<Void, Void, String>
{
	private Activity activity;

	private WebservicesProxy webservicesProxy;

	private User user;

	private boolean autoSubscribe;

	public AutoSubscribeTask(Activity activity, User user, boolean autoSubscribe)
	{
		this.activity = activity;

		this.user = user;
		this.autoSubscribe = autoSubscribe;

		webservicesProxy = WebservicesProxySingleton.getInstance(activity);
	}

	public void attach(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		try
		{
			// The service's return value is not used; reaching the next line counts as success.
			webservicesProxy.getWsUser().autoSubscribe(autoSubscribe);

			return "";
		}
		catch (Exception e)
		{
			Log.e(activity.getText(R.string.app_name).toString(), e.getMessage(), e);

			return null;
		}
	}

	@Override
	protected void onPreExecute()
	{
		activity.showDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
	}

	@Override
	protected void onPostExecute(String result)
	{
		// Runs before the cancel check so the task reference is released on both the normal and
		// the cancelled path.
		MobiFineActivity.currentTask = null;

		activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);

		if (isCancelled())
		{
			return;
		}

		if (result == null)
		{
			activity.showDialog(Dialogs.CONNEXION_ERROR_DIALOG_ID);
		}
		else if (!result.equals(""))
		{
			CustomAlertDialog customDialog = new CustomAlertDialog(activity);
			customDialog.setTitle(activity.getResources().getText(R.string.error_title));
			customDialog.setMessage(result);
			customDialog.setCancelable(false);
			customDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getText(R.string.ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			customDialog.show();
		}
		else
		{
			// The local flag is written only after the server accepted the change, so the stored
			// user matches the server state.
			DatabaseHelper databaseHelper = new DatabaseHelper(activity);
			user.setSubscribed(autoSubscribe);
			databaseHelper.getUserDao().update(user);
			databaseHelper.close();

			// The confirmation shown depends on the direction requested, not on the user's
			// previous state.
			if (autoSubscribe)
			{
				activity.showDialog(Dialogs.SUBSCRIBE_AUTO_RECHARGE_ACTIVATION_OK_DIALOG_ID);
			}
			else
			{
				activity.showDialog(Dialogs.SUBSCRIBE_AUTO_RECHARGE_DEACTIVATION_OK_DIALOG_ID);
			}
		}
	}

	/**
	 * A cancelled task gets no onPostExecute; the same cleanup runs, which stops at the cancel check.
	 */
	@Override
	protected void onCancelled(String result)
	{
		onPostExecute(result);
	}
}
