/*
 * Changes the user's nickname on the server in the background while a progress dialog is shown. On
 * success and if not cancelled, it writes the nickname to the locally stored user and then either
 * starts a waiting review task or shows a confirmation dialog. The activity reference can be
 * swapped through attach, so dialogs go to whichever activity is held when each callback runs.
 * Success is signalled by returning the nickname, failure by returning null.
 */
package com.telrinex.mobifine.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.user.User;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;

public class UpdateNickNameTask extends AsyncTask<String, Void, String> {

	private Activity activity;
	private WebservicesProxy webservicesProxy;
	private String nickName;
	private AsyncTask<String, Void, Boolean> addReviewTask;

	public UpdateNickNameTask(Activity activity, String nickName,
			AsyncTask<String, Void, Boolean> addReviewTask) {
		super();
		this.activity = activity;
		this.nickName = nickName;
		this.addReviewTask = addReviewTask;
		this.webservicesProxy = WebservicesProxySingleton
				.getInstance(activity);
	}

	/**
	 * Attaches the task to a new activity instance.
	 * 
	 * @param activity
	 */
	public void attach(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... args) {
		try {
			// Any exception from the web service is logged and turned into a null result, which
			// onPostExecute shows as a connection error.
			webservicesProxy.getWsUser().updateNickName(nickName);
			return nickName;
		} catch (Exception e) {
			Log.e(activity.getText(R.string.app_name).toString(),
					e.getMessage(), e);
			return null;
		}

	}

	@Override
	protected void onPreExecute() {
		activity.showDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
	}

	@Override
	protected void onPostExecute(String result) {
		// Clears the shared current-task slot first, so it is freed on every outcome, including
		// cancellation.
		MobiFineActivity.currentTask = null;
		activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
		if (!this.isCancelled()) {
			if (result == null) {
				activity.showDialog(Dialogs.CONNEXION_ERROR_DIALOG_ID);
			} else {
				// check if there is another action
				if (addReviewTask != null) {
					// The local nickname is saved before the follow-up task starts, so the stored
					// user already holds the new nickname when that task runs.
					updateNickName();
					// continue the operation
					addReviewTask.execute();
				} else {
					updateNickName();
					activity.showDialog(Dialogs.NICK_NAME_UPDATE_OK);
				}
			}
		}
	}

	/**
	 * A cancelled task gets no onPostExecute; the same cleanup runs, which stops at the cancel check.
	 */
	@Override
	protected void onCancelled(String result) {
		onPostExecute(result);
	}
	
	/**
	 * Reads the user stored under id 0, sets the new nickname and writes it back, using a helper
	 * opened and closed for this call only.
	 */
	private void updateNickName() {
		DatabaseHelper helper = new DatabaseHelper(activity);
		User user = helper.getUserDao().queryForId(0);
		user.setNickName(nickName);
		helper.getUserDao().update(user);
		helper.close();
	}

}
