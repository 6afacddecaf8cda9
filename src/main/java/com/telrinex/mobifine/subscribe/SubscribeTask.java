/*
 * Buys a subscription plan for the user's phone number through the user web service off the UI
 * thread, with a progress dialog shown around the call. The server's reply string decides the
 * outcome: null means the call threw, a non-empty string is an error message shown to the user,
 * and an empty string is success. On success the plan's days are added locally, the renewal flag
 * is saved and a confirmation dialog is shown.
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

public class SubscribeTask extends AsyncTask<String, Void, String>
{
	private Activity activity;

	private WebservicesProxy webservicesProxy;

	private User user;

	private Integer forfait;

	private boolean autoSubscribe;

	public SubscribeTask(Activity activity, User user, Integer forfait, boolean autoSubscribe)
	{
		this.activity = activity;

		this.user = user;
		this.forfait = forfait;
		this.autoSubscribe = autoSubscribe;

		webservicesProxy = WebservicesProxySingleton.getInstance(activity);
	}

	public void attach(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params)
	{
		try
		{
			// A phone number that is not a valid long throws here and ends up as the
			// connection-error case.
			return webservicesProxy.getWsUser().chargeAccount(Long.parseLong(user.getPhoneNumber()), forfait, autoSubscribe);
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
		MobiFineActivity.currentTask = null;

		activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);

		// The task reference and progress dialog are cleared first, so a cancelled task leaves
		// neither behind.
		if (isCancelled())
		{
			return;
		}

		if (result == null)
		{
			activity.showDialog(Dialogs.CONNEXION_ERROR_DIALOG_ID);
		}
		else if (!result.equalsIgnoreCase(""))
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
			// Negative remaining days are reset to zero before adding: -3 with a 30-day plan gives
			// 30, while 5 gives 35.
			user.setRemainingSubsDays((user.getRemainingSubsDays() < 0 ? 0 : user.getRemainingSubsDays()) + forfait);
			user.setSubscribed(autoSubscribe);

			// Saving happens only after the server accepted the charge, so the stored user stays
			// in line with it.
			DatabaseHelper databaseHelper = new DatabaseHelper(activity);
			databaseHelper.getUserDao().update(user);
			databaseHelper.close();

			activity.showDialog(Dialogs.SUBSCRIBE_OK_DIALOG_ID);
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
