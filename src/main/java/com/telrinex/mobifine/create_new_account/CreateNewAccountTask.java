/*
 * Tries to create an account with one web service call: a random token and the doubled screen
 * size. On status 0, onPostExecute saves the user, clears the POI table and marks the session
 * connected. A null or failed response starts CreateNewAccountSMSTask and stores it in
 * MobiFineActivity.currentTask. The progress dialog opened in onPreExecute is removed here on
 * success or cancel; on fallback it stays open for the SMS task, whose onPostExecute removes it.
 */
package com.telrinex.mobifine.create_new_account;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.common.SessionIdManager;
import com.telrinex.mobifine.common.TimeOutManager;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.rest.ws.poi.POI;
import com.telrinex.mobifine.database.user.User;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;
import com.telrinex.mobifine.rest.ws.init.Yl_NewUserResponse;
import com.telrinex.mobifine.util.TelephonyHelper;

import java.sql.SQLException;
import java.util.UUID;

public class CreateNewAccountTask extends AsyncTask<String, Void, Yl_NewUserResponse> {

    private User user = new User();
    private Activity activity;
    private WebservicesProxy webservicesProxy;

    public CreateNewAccountTask(Activity activityParam){
        this.activity = activityParam;
        webservicesProxy = WebservicesProxySingleton.getInstance(activity);
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Yl_NewUserResponse doInBackground(String... params) {

        Yl_NewUserResponse result = null;
        Log.d(  activity.getResources().getString(R.string.app_name) , "Background thread starting "+SessionIdManager.getSessionId());
        Display display = activity.getWindowManager().getDefaultDisplay();

        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated

        user.setDisplayWidth(width);
        user.setDisplayHeight(height);
        user.setNickName("");

        try {

            String proxyTokenId = UUID.randomUUID().toString();
            String appName = activity.getText(R.string.app_name).toString();
            // Arguments one and three are empty strings and the token is second; a 720x1280
            // display is sent as 1440x2560.
            result = webservicesProxy.getWsInit().createNewUser("", proxyTokenId, "", activity.getText(R.string.version_name).toString(), 2 * width, 2 * height, appName);

            // On a non-zero status the user keeps no phone number, and onPostExecute then ignores
            // it and starts the SMS path.
            if (result.getStatus() == 0) {
                user.setPhoneNumber(result.getPhoneNumber());
                user.setImsi(TelephonyHelper.getImsi(activity));
            }

        }
        catch (Exception e) {
            Log.e(activity.getText(R.string.app_name).toString(),e.getMessage(), e);
            try {
                throw e;
            }
            catch (Exception e1) {
                // A null result leads to the SMS fallback, not an error dialog.
                result = null;
            }
        }

        return result;
    }


    @Override
    protected void onPreExecute() {
        activity.showDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
    }


    @Override
    protected void onPostExecute(Yl_NewUserResponse result) {
        // Cancelling clears the task slot and dialog but does not start the fallback.
        if (isCancelled()) {
            MobiFineActivity.currentTask = null;
            activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
            return;
        }

        if (result != null && result.getStatus() == 0) {
            DatabaseHelper dbHelper = new DatabaseHelper(activity);
            MobiFineActivity.currentTask = null;
            activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
                //Save the user
            DatabaseHelper.persistUserData(user, result.getApplications(), dbHelper.getUserDao());
                //Delete all favorites
            try {
                TableUtils.clearTable(new AndroidConnectionSource(dbHelper), POI.class);
            }
            catch (SQLException e) {
                Log.e(activity.getResources().getString(R.string.app_name).toString(),e.getMessage(), e);
            }
            TimeOutManager.setConnected(true);
            dbHelper.close();
          
        }
        else {
            // Fall back to account creation by SMS
            MobiFineActivity.currentTask = new CreateNewAccountSMSTask(activity).execute(new String[0]);
        }
    }

    /**
     * A cancelled task gets no onPostExecute; its cancel branch does the cleanup.
     */
    @Override
    protected void onCancelled(Yl_NewUserResponse result) {
        onPostExecute(result);
    }
}
