/*
 * Fetches prayer times for an address off the UI thread and opens PrayerTimeActivity with them.
 * onPreExecute shows the progress dialog, then doInBackground asks the shared web service proxy by
 * position or by city. onPostExecute or onCancelled clears MobiFineActivity.currentTask and
 * removes the dialog. A missing result or a result without a bean shows the connection error
 * dialog instead. attach swaps the activity that later callbacks use.
 */
package com.telrinex.mobifine.prayer_time;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.activities.PrayerTimeActivity;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.common.SessionIdManager;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;
import com.telrinex.mobifine.rest.ws.map.LocAdress;
import com.telrinex.mobifine.rest.ws.prayer_time.Yl_PrayerTimeResult;

import org.apache.commons.lang.StringUtils;

/**
 * Async task to retrieve prayer time
 */
public class GetPrayerTimeTask extends AsyncTask<Void, Void, Yl_PrayerTimeResult> {

  /**
   * activity
   */
  private Activity activity;

  /**
   * webservices proxy
   */
  private WebservicesProxy webservicesProxy;

  /**
   * address for the prayer time
   */
  private LocAdress address;

  /**
   * When true, the calling activity is finished right after PrayerTimeActivity is started.
   */
  private boolean killCurrentActivity;

  /**
   * constructor
   */
  public GetPrayerTimeTask(Activity activity, LocAdress address, boolean killCurrentActivity) {
    this.activity = activity;

    // The proxy is shared process-wide, and only the activity passed when it is first created is
    // used to build it.
    this.webservicesProxy = WebservicesProxySingleton.getInstance(this.activity);
    this.address = address;
    this.killCurrentActivity = killCurrentActivity;
  }

  @Override
  protected Yl_PrayerTimeResult doInBackground(Void... params) {
    // Stays null when the call throws, and onPostExecute reports that as a connection error.
    Yl_PrayerTimeResult result = null;

    Log.d(this.activity.getResources().getString(R.string.app_name),
        "Background thread starting " + SessionIdManager.getSessionId());

    try {

      // no name given: look up by position, otherwise by city
      if (StringUtils.isEmpty(address.getName())) {
        result = webservicesProxy.getWsPrayerTime().getPrayerTimeFromPos(address);
      } else {
        result = webservicesProxy.getWsPrayerTime().getPrayerTimeFromCity(address);
      }

    } catch (Exception e) {
      // Every exception is logged and swallowed here rather than passed on to onPostExecute.
      Log.e(this.activity.getText(R.string.app_name).toString(), e.getMessage(), e);
    }

    return result;

  }

  protected void onPreExecute() {
    this.activity.showDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
  }

  protected void onPostExecute(Yl_PrayerTimeResult result) {
    // Releases the shared task slot before any dialog work, whether the call succeeded or failed.
    MobiFineActivity.currentTask = null;
    this.activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);

    if (!this.isCancelled()) {
      // A result without a bean counts as a failure, the same as a null result.
      if (result == null || result.getPrayerTimeBean() == null) {
        this.activity.showDialog(Dialogs.CONNEXION_ERROR_DIALOG_ID);
      } else {

        Intent intent = new Intent(this.activity, PrayerTimeActivity.class);

        Bundle bundle = new Bundle();
        // Both extras must be Serializable, and the address is passed along with the result.
        bundle.putSerializable("result", result);
        bundle.putSerializable("address", address);
        intent.putExtras(bundle);

        this.activity.startActivity(intent);

        if (killCurrentActivity) {
          this.activity.finish();
        }

      }
    }
  }

  /** A cancelled task skips onPostExecute, so the slot and the progress dialog are released here. */
  @Override
  protected void onCancelled() {
    MobiFineActivity.currentTask = null;
    this.activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
  }

  public void attach(Activity activity) {
    // Only the activity changes; the proxy obtained in the constructor is kept.
    this.activity = activity;
  }

}
