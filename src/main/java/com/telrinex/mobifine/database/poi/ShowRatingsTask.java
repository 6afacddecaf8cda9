package com.telrinex.mobifine.database.poi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.activities.ShowPoiReviewsActivity;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.poi.PoiCommentsArrayContainerBean;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;
import com.telrinex.mobifine.rest.ws.poi.Yl_Comment;

/**
 * 
 * Asynch task to load comments
 * 
 */

public class ShowRatingsTask extends AsyncTask<String, Void, Yl_Comment[]> {

	private int activityCode;
	private Activity activity;
	private com.telrinex.mobifine.rest.ws.poi.POI favorite;
	private WebservicesProxy webservicesProxy;

	/**
	 * The proxy is looked up from the starting activity once; later calls to attach swap only the
	 * activity.
	 */
	public ShowRatingsTask(Activity activity, com.telrinex.mobifine.rest.ws.poi.POI favorite, int activityCode) {
		this.activity = activity;
		this.favorite = favorite;
		this.activityCode = activityCode;
		this.webservicesProxy = WebservicesProxySingleton.getInstance(activity);
	}

	/**
	 * Lets a recreated activity receive the dialogs and results, for example after a screen
	 * rotation.
	 */
	public void attach(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Yl_Comment[] doInBackground(String... params) {
		// Stays null on any failure, which onPostExecute treats as the error case.
		Yl_Comment[] comments = null;
		try {
			comments = webservicesProxy.getWsPOI().getComments(favorite.getId());
		} catch (Exception e) {
			// Runs on the background thread using the current activity; a null exception message
			// passed to Log may itself fail.
			Log.e(activity.getResources().getString(R.string.app_name), e.getMessage(), e);
		}
		return comments;
	};

	@Override
	protected void onPreExecute() {
		// loading dialog
		activity.showDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
	};

	@Override
	protected void onPostExecute(Yl_Comment[] comments) {
		// Clears the shared task slot before handling the result, so a new task can start.
		MobiFineActivity.currentTask = null;
		activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
		// After cancellation neither the error dialog nor the next screen is shown.
		if (!isCancelled()) {
			if (comments == null) {
				// error dialog
				activity.showDialog(Dialogs.CONNEXION_ERROR_DIALOG_ID);
			} else {
				// An empty but non-null array still opens the reviews screen; only null is treated
				// as an error.
				Intent intent = new Intent(activity, ShowPoiReviewsActivity.class);
				intent.putExtra("comments", new PoiCommentsArrayContainerBean(comments, favorite));
				activity.startActivityForResult(intent, activityCode);
			}
		}
	};

	/**
	 * A cancelled task skips onPostExecute, so the shared task slot and the loading dialog are
	 * released here.
	 */
	@Override
	protected void onCancelled() {
		MobiFineActivity.currentTask = null;
		activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
	}

}
