/*
 * Fetches night pharmacies near a given address on a background thread and, on success, opens the
 * pharmacy list screen with the results. The constructor takes the address and whether to close
 * the calling activity. onPreExecute shows a progress dialog and doInBackground makes the web
 * service call. onPostExecute or onCancelled then clear the static MobiFineActivity.currentTask
 * slot and remove the dialog. Any exception in the call becomes a null result, which shows the
 * location error dialog instead of the list.
 */
package com.telrinex.mobifine.night_pharmacy;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.activities.ShowNightPharmacyListActivity;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.common.SessionIdManager;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;
import com.telrinex.mobifine.rest.ws.map.LocAdress;
import com.telrinex.mobifine.rest.ws.pharmacy.Yl_NightPharmacyResult;

import org.apache.commons.lang.StringUtils;

public class GetNightPharmacyTask extends AsyncTask<String, Void, Yl_NightPharmacyResult> {
	private Activity activity;
	private WebservicesProxy webservicesProxy;
	private LocAdress address;
	private boolean killCurrentActivity;
	
	public GetNightPharmacyTask(Activity activity, LocAdress address, boolean killCurrentActivity){
		this.activity = activity;
		webservicesProxy = WebservicesProxySingleton.getInstance(activity);
		this.address = address;
		this.killCurrentActivity = killCurrentActivity;
	}
	
	/**
	 * Re-points the task at another activity; the dialogs and the next screen use whichever
	 * activity is set when the callbacks run.
	 */
	public void attach(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Yl_NightPharmacyResult doInBackground(String... args) {
		Yl_NightPharmacyResult res = null;
		Log.d(activity.getResources().getString(R.string.app_name), "Background thread starting " + SessionIdManager.getSessionId());
		
		try {
			// Any exception here is logged and leaves res null, which onPostExecute treats as
			// failure.
			res = webservicesProxy.getWsNightPharmacy().getNightPharmacyFromPos(address);
		}
		catch (Exception e) {
			Log.e(activity.getText(R.string.app_name).toString(), e.getMessage(), e);
		}
		return res;
	}
	
	protected void onPreExecute() {
		activity.showDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
    }
	
	@SuppressWarnings("deprecation")
	protected void onPostExecute(Yl_NightPharmacyResult res) {
		// Cleared before anything else, so a new task may start.
		MobiFineActivity.currentTask = null;
		
		// The progress dialog opened in onPreExecute is removed whether the call worked or failed;
		// onCancelled removes it for a cancelled task.
		activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
		if (!isCancelled()) {
			if (res == null) {
				activity.showDialog(Dialogs.LOCATION_ERROR_DIALOG_ID);
			}
			else {
				Intent poiListActivity = new Intent(activity, ShowNightPharmacyListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArray("pois", res.getPharmacyPois());
				bundle.putBoolean("proxyMode", false);
				bundle.putBoolean("myPositionSelected", false);
				// StringUtils.isEmpty is true for both null and "", so cityName is left out of the
				// bundle in either case.
				if (!StringUtils.isEmpty(this.address.getName())) {
					bundle.putString("cityName", this.address.getName());
				}
				poiListActivity.putExtras(bundle);
				activity.startActivity(poiListActivity);
				// Finishing after startActivity closes the calling screen, so going back from the
				// list skips it.
				if (killCurrentActivity) {
					activity.finish();
				}
			}
		}
	}

	/**
	 * A cancelled task skips onPostExecute, so the shared task slot and the progress dialog are
	 * released here.
	 */
	@Override
	protected void onCancelled() {
		MobiFineActivity.currentTask = null;
		activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
	}
}
