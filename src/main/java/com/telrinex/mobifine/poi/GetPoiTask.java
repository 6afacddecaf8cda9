/*
 * Looks up points of interest around an address on a background thread and opens the result list,
 * expecting a result back. doInBackground turns the selected address into a LocAdress and builds
 * the request terms in a POIRestBean according to proxy mode and key mode. It then calls the POI
 * web service. onPostExecute clears the static MobiFineActivity.currentTask slot, removes the
 * progress dialog, and either shows the connection error dialog or starts the list screen. attach
 * swaps the activity these callbacks use.
 */
package com.telrinex.mobifine.poi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.activities.ShowPoiListActivity;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.common.LocalizationHelper;
import com.telrinex.mobifine.common.SessionIdManager;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;
import com.telrinex.mobifine.rest.ws.address.POIRestBean;
import com.telrinex.mobifine.rest.ws.map.LocAdress;
import com.telrinex.mobifine.rest.ws.poi.POIResult;

public class GetPoiTask extends AsyncTask<String, Void, POIResult> {
	private Activity activity;
	private WebservicesProxy webservicesProxy;
	private PoiSelectionBean poiSelectionBean;
	private boolean poiProxyMode;
	private boolean keyMode;
	
	public GetPoiTask(Activity activity, PoiSelectionBean poiSelectionBean, boolean poiProxyMode, boolean keyMode){
		this.activity = activity;
		webservicesProxy = WebservicesProxySingleton.getInstance(activity);
		this.poiSelectionBean = poiSelectionBean;
		this.poiProxyMode = poiProxyMode;
		this.keyMode = keyMode;
	}

	@Override
	protected POIResult doInBackground(String... args) {
		POIResult res = null;
		LocAdress locAddress = new LocAdress();
		POIRestBean poiRestBean = null;
		Log.d(activity.getResources().getString(R.string.app_name), "Background thread starting " + SessionIdManager.getSessionId());
		
		try {
			// "My position" is resolved through LocalizationHelper.buildMyPositionAddress, and any
			// other address goes through getLocAddress; a failure in either lands in the catch
			// below, giving a null result.
			if (poiSelectionBean.getAddress().isMyPosition()) {
				locAddress = LocalizationHelper.buildMyPositionAddress(activity);
			}
			else {
				locAddress = LocalizationHelper.getLocAddress(activity, poiSelectionBean.getAddress());
			}
			// In proxy mode the request is built from the POI and its category, otherwise from the
			// parent POI and the POI, so the same bean fields carry different selections.
			if (poiProxyMode) {
				poiRestBean = new POIRestBean(poiSelectionBean.getPoi(), poiSelectionBean.getCategory(), poiSelectionBean.getKeyword(), keyMode);
			}
			else {
				poiRestBean = new POIRestBean(poiSelectionBean.getParentPoi(), poiSelectionBean.getPoi(), poiSelectionBean.getKeyword(), keyMode);
			}
			res = webservicesProxy.getWsPOI().getPOIs(locAddress, poiRestBean.getQuoi(), poiRestBean.getSousQuoi(), poiRestBean.getKey(), keyMode);
		}
		catch (Exception e) {
			// The error is only logged; the null res makes onPostExecute show the connection error
			// dialog.
			Log.e(activity.getText(R.string.app_name).toString(), e.getMessage(), e);
		}
		return res;
	}
	
	protected void onPreExecute() {
		activity.showDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
    }
	
	@SuppressWarnings("deprecation")
	protected void onPostExecute(POIResult res) {
		// Cleared first, so a new task may start; onCancelled releases a cancelled one.
		MobiFineActivity.currentTask = null;
		
		activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
		if (!isCancelled()) {
			if (res == null) {
				activity.showDialog(Dialogs.CONNEXION_ERROR_DIALOG_ID);
			}
			else {
				Intent poiListActivity = new Intent(activity, ShowPoiListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArray("pois", res.getPois());
				bundle.putBoolean("proxyMode", poiProxyMode);
				bundle.putBoolean("myPositionSelected", poiSelectionBean.getAddress().isMyPosition());
				poiListActivity.putExtras(bundle);
				// Started for a result with request code 7, so the calling activity's
				// onActivityResult receives the list screen's answer under that code.
				activity.startActivityForResult(poiListActivity, 7);
			}
		}
	}

	/** A cancelled task skips onPostExecute, so the slot and the progress dialog are released here. */
	@Override
	protected void onCancelled() {
		MobiFineActivity.currentTask = null;
		activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
	}

	public void attach(Activity activity) {
		this.activity = activity;	
	}
}
