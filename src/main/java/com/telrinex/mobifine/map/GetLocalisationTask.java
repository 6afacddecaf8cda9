package com.telrinex.mobifine.map;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;
import com.telrinex.mobifine.rest.ws.map.LocAdress;
import com.telrinex.mobifine.rest.ws.map.Localisation;

/**
 * Task allowing us to get localisation on repository web service without blocking UI
 */
public class GetLocalisationTask extends AsyncTask<String, Void, Localisation> {

	private WebservicesProxy webservicesProxy;

	private LocAdress address;

	private Activity activity;

	private MobiFineLocationListener listener;

    /**
     * Simple constructor to attach necessary elements for AsyncTask.
     * @param activity 
     * @param address the parameter we can give on the call of the service
     * @param listener event listener to display response on map
     */
    public GetLocalisationTask(Activity activity, LocAdress address,final MobiFineLocationListener listener) {
        this.activity = activity;
        this.webservicesProxy = WebservicesProxySingleton.getInstance(activity);
        this.address = address;
        this.listener = listener;
    }

    /**
     * Rebinds after activity recreation; the activity is used for logging and was used to get the
     * proxy.
     */
    public void attach(Activity activity) {
        this.activity = activity;
    }
    
	@Override
	protected Localisation doInBackground(String... arg0) {
		Localisation localisation = null;
		try {
			localisation = webservicesProxy.getWsMap().getLocalisation(address);
		} catch (Exception e) {
			// Failures are only logged; a null result means nothing is sent to the listener.
			Log.e(activity.getResources().getString(R.string.app_name), e.getMessage(), e);
		}		
		return localisation;
	}

	@Override
	protected void onPostExecute( Localisation result) {
		// Cleared even on failure so a new task can start.
		MobiFineActivity.currentTask = null;
		if (result !=null){
			listener.onMobiFineLocationUpdated(result);
		}
	}
}
