/*
 * Fetches a route from the itinerary web service off the UI thread and hands the outcome to the
 * UI. onPreExecute shows a progress dialog. doInBackground reads the start and arrival addresses,
 * the route type and the toll option from the selection bean and calls the proxy. onPostExecute or
 * onCancelled then clears MobiFineActivity.currentTask and removes the dialog. A good result is
 * passed to ShowRouteMapActivity in a Bundle, while a null result or a non-empty error string
 * shows an error dialog instead.
 */
package com.telrinex.mobifine.itinerary;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.activities.ShowRouteMapActivity;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.common.SessionIdManager;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;

public class GetRouteTask extends AsyncTask<String, Void, ItiResultDTO> {

    private WebservicesProxy webservicesProxy;

    private Activity activity;

    private ItinerarySelectionBean selectionBean;

    /**
     * The proxy is fetched once here, on the constructing thread, and reused by doInBackground.
     */
    public GetRouteTask(final Activity activity, final ItinerarySelectionBean selectionBean) {
        this.activity = activity;
        this.webservicesProxy = WebservicesProxySingleton.getInstance(activity);
        this.selectionBean = selectionBean;
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected ItiResultDTO doInBackground(final String... args) {

        Log.d(this.activity.getResources().getString(R.string.app_name), "Background thread starting " + SessionIdManager.getSessionId());
        // Stays null when the call throws, and onPostExecute turns null into the connection error
        // dialog.
        ItiResultDTO result = null;
        try {
            final int itiType = this.selectionBean.getItineraryParameters().getItiType();
            final boolean toll = this.selectionBean.getItineraryParameters().isToll();
            result = this.webservicesProxy.getWsIti().getItiResult(this.selectionBean.getStartAdr(),
                    this.selectionBean.getArrAdr(),
                    itiType,
                    toll);
        } catch (final Exception e) {
            Log.e(this.activity.getResources().getString(R.string.app_name), e.getMessage(), e);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground; dialog 6 is removed again in onPostExecute
        // or onCancelled.
        this.activity.showDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(final ItiResultDTO result) {
        // Cleared before anything else so a new task may start.
        MobiFineActivity.currentTask = null;
        this.activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
        // The isCancelled check keeps a cancelled task from opening dialogs or the map screen.
        if (!isCancelled()) {
            if (result == null) {
                this.activity.showDialog(Dialogs.CONNEXION_ERROR_DIALOG_ID);
            } else {
                // An empty error string means success; any text from the Error field selects the
                // location error dialog instead.
                if (!result.getError().equals("")) {
                    this.activity.showDialog(Dialogs.LOCATION_ERROR_DIALOG_ID);
                } else {
                    /* starting new Interface activity */
                    final Intent intent = new Intent(this.activity, ShowRouteMapActivity.class);
                    final Bundle bundle = new Bundle();
                    // ItiResultDTO is Serializable, so the whole result object travels in the
                    // intent under the key "itinerary".
                    bundle.putSerializable("itinerary", result);
                    intent.putExtras(bundle);
                    this.activity.startActivityForResult(intent, 3);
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
        this.activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
    }

    /**
     * Points the task's later callbacks, which show dialogs and start the map activity, at the
     * given activity instead of the one passed to the constructor.
     */
    public void attach(final Activity activity) {
        this.activity = activity;
    }
}
