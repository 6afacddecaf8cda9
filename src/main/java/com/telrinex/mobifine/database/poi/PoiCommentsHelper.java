package com.telrinex.mobifine.database.poi;

import android.app.Activity;
import android.os.AsyncTask;

public class PoiCommentsHelper {

  /**
   * display a screen with all comments of a poi.
   * 
   * @param activity
   *          current activity
   * @param poi
   *          poi which contains comments
   * @param successActivityCode
   *          activity code if success
   */
  public static AsyncTask<?, ?, ?> launchShowRatingsTask(Activity activity, com.telrinex.mobifine.rest.ws.poi.POI poi, int successActivityCode) {
    // Starts the task at once; the returned handle lets callers cancel it or reattach an activity.
    return new ShowRatingsTask(activity, poi, successActivityCode).execute(new String[0]);
  }

}
