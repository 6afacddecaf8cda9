package com.telrinex.mobifine.map;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;
import com.telrinex.mobifine.rest.ws.map.Point;
import com.telrinex.mobifine.rest.ws.map.Yl_RevGeoResult;
import com.telrinex.mobifine.rest.ws.poi.POI;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * Looks up the address of one map point off the UI thread, then shows it as a marker with an info
 * window on the map.
 */
public class RevGeoTask extends AsyncTask<Point, Void, Yl_RevGeoResult> {

    private Activity activity;
    private Point coord;
    private MapView mapView;
    private Marker revGeoMarker;
    private WebservicesProxy webservicesProxy;

    /**
     * 
     * @param activity
     * @param coord
     * @param mapView
     * @param revGeoMarker
     */
    public RevGeoTask(Activity activity, Point coord, MapView mapView, Marker revGeoMarker) {
        this.activity = activity;
        this.coord = coord;
        this.mapView = mapView;
        this.revGeoMarker = revGeoMarker;

        webservicesProxy = WebservicesProxySingleton.getInstance(activity);
    }

    @Override
    protected Yl_RevGeoResult doInBackground(Point... params) {
        // The position comes from the constructor's coord, so the params passed to execute are
        // ignored.
        Yl_RevGeoResult resultat = null;

        // Any failure is logged and turned into a null result, which onPostExecute treats as a
        // failed call.
        try {
            // CALL WEB SERVICE
            resultat = webservicesProxy.getWsRevGeo().getGeoCodePos(coord.getLa(), coord.getLo());
        } catch (Exception e) {
            Log.e(activity.getResources().getString(R.string.app_name), e.getMessage(), e);
        }
        return resultat;
    }

    @Override
    protected void onPreExecute() {
        // The progress dialog is opened here and removed in onPostExecute, so both must use the same id.
        activity.showDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Yl_RevGeoResult result) {
        // Dismiss progress dialog
        activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
        // Clears the running task on success and failure alike, before the null check.
        MobiFineActivity.currentTask = null;

        // Web service call failed
        if (result == null) {
            super.onPostExecute(result);
            return;
        }

        // Removes the old marker from the map before it is reused, so it is not added to the
        // overlays twice.
        if (revGeoMarker != null) {
            revGeoMarker.remove(mapView);
        }

        // Poi creation
        POI localisation = new POI();
        localisation.setTitle(result.getResult());

        // Poi position
        localisation.setLa(coord.getLa());
        localisation.setLo(coord.getLo());

        // Localisation marker
        revGeoMarker.setTitle(result.getResult());
        revGeoMarker.setRelatedObject(localisation);

        // Info-Window
        POI[] pois = new POI[1];
        pois[0] = localisation;
        // The info window is given a one-element array holding only the new location.
        PoiInfoWindow poiInfoWindow = new PoiInfoWindow(mapView, activity, pois, false, false, false, null, true);
        revGeoMarker.setInfoWindow(poiInfoWindow);

        // Add Marker to the overlay
        mapView.getOverlays().add(revGeoMarker);

        // Refresh map view
        mapView.invalidate();

        // Center to the current position
        mapView.getController().animateTo(new GeoPoint(coord.getLa(), coord.getLo()));

        // Show marker info window
        revGeoMarker.showInfoWindow();

        super.onPostExecute(result);
    }

    /** A cancelled task skips onPostExecute, so the slot and the progress dialog are released here. */
    @Override
    protected void onCancelled() {
        MobiFineActivity.currentTask = null;
        activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
    }

    /**
     * Points the task at a new activity, so the dialog and resources used later belong to the live
     * one.
     */
    public void attach(Activity activity) {
        this.activity = activity;
    }
}
