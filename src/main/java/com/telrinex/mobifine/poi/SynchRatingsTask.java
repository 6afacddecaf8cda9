/*
 * Refreshes the rating and review count of the favourite POIs stored in the local database.
 * onPreExecute shows a progress dialog. doInBackground then reads the favourites, sends their ids
 * to the POI web service, and writes each returned note back into the favourite at the same index.
 * onPostExecute clears the shared MobiFineActivity.currentTask slot and removes the dialog. It
 * then shows an error dialog for a null result or calls the listener; attach swaps in the new
 * activity after rotation.
 */
package com.telrinex.mobifine.poi;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;
import com.telrinex.mobifine.rest.ws.poi.POI;
import com.telrinex.mobifine.rest.ws.poi.POINote;

import java.util.List;

/**
 * Synch ratings, AsyncTask.
 * 
 */
public class SynchRatingsTask extends AsyncTask<String, Void, POINote[]> {
    /** Context. */
    private Activity activity;

    /** Webservices proxy. */
    private WebservicesProxy webservicesProxy;

    /** Listener, called when ratings are updated. */
    private PoiUpdateListener listener;

    /**
     * Constructor.
     * 
     * @param activity
     *            context
     * @param listener
     *            update listener
     */
    public SynchRatingsTask(Activity activity, PoiUpdateListener listener) {
        this.activity = activity;
        // The proxy is fetched once at construction and reused by the background work.
        this.webservicesProxy = WebservicesProxySingleton.getInstance(activity);
        this.listener = listener;
    }

    /**
     * Reattachment for rotation.
     * 
     * @param activity
     *            context
     */
    public void attach(Activity activity) {
        // After recreation the UI callbacks and database helper must use the live activity, not
        // the one being destroyed.
        this.activity = activity;
    }

    @Override
    protected POINote[] doInBackground(String... params) {
        POINote[] notes = null;

        DatabaseHelper db = new DatabaseHelper(activity);
        List<POI> favorites = db.getFavoriteDao().queryForAll();
        // The ids follow the order of favorites, so the note at index z is written back to
        // favorites.get(z).
        int[] favoritesIds = new int[favorites.size()];

        int i = 0;
        for (POI poi : favorites) {
            favoritesIds[i++] = poi.getId();
        }

        try {
            // If getNotes throws, notes stays null and onPostExecute shows the error dialog; an
            // exception after it returns leaves notes set and is only logged.
            notes = webservicesProxy.getWsPOI().getNotes(favoritesIds);
            for (int z = 0; z < notes.length; z++) {
                POI fav = favorites.get(z);
                fav.setAvis(notes[z].getAvis());
                fav.setNote(notes[z].getNote());
                db.getFavoriteDao().update(fav);
            }
        } catch (Exception e) {
            Log.e(activity.getResources().getString(R.string.app_name), e.getMessage(), e);
        }

        // Closed after the try/catch, so the helper is closed whether the request failed or not.
        db.close();

        return notes;
    }

    @Override
    protected void onPreExecute() {
        // Progress dialog
        activity.showDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
    }

    @Override
    protected void onPostExecute(POINote[] result) {
        // Frees the shared task slot so another task can be started.
        MobiFineActivity.currentTask = null;
        activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
        // A cancelled task reports neither an error nor an update.
        if (!isCancelled()) {
            if (result == null) {
                // Failure dialog
                activity.showDialog(Dialogs.CONNEXION_ERROR_DIALOG_ID);
            } else {
                listener.notifyPoiChanged();
            }
        }
    }

    /** A cancelled task skips onPostExecute, so the slot and the progress dialog are released here. */
    @Override
    protected void onCancelled() {
        MobiFineActivity.currentTask = null;
        activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
    }
}
