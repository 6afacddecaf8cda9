/*
 * Creates an account by texting a random token and then polling the init web service for a user
 * tied to that token. On success, the user's screen size, server phone number and IMSI are saved
 * locally and the POI table is cleared. doInBackground fills the shared user and repeat fields,
 * and onPostExecute reads them on the UI thread. sendSMS registers two receivers on the
 * application context that only log the send and delivery results. onPostExecute unregisters them,
 * and it also runs on cancel.
 */
package com.telrinex.mobifine.create_new_account;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.telephony.SmsManager;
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
import java.text.MessageFormat;
import java.util.UUID;

public class CreateNewAccountSMSTask extends AsyncTask<String, Void, Yl_NewUserResponse> {

    /**
     * Filled on the background thread; persisted in onPostExecute only when a response had status
     * 0.
     */
    private User user = new User();
    private Activity activity;
    private BroadcastReceiver smsSentReceiver;
    private BroadcastReceiver smsDeliveredReceiver;
    private WebservicesProxy webservicesProxy;
    /**
     * Counts polls that came back with a non-zero status; it is a field so onPostExecute can see
     * that all three tries were used.
     */
    private int repeat = 0;


    public CreateNewAccountSMSTask(Activity activityParam){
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
        // The raw display size is stored on the user; the doubled size goes to the server below.
        Display display = activity.getWindowManager().getDefaultDisplay();

        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated

        user.setDisplayWidth(width);
        user.setDisplayHeight(height);
        user.setNickName("");

        try {

            // One token is used both in the SMS and in every getNewUser query, which is how the
            // server links the text to this device.
            String proxyTokenId = UUID.randomUUID().toString();

            // MessageFormat puts the token in argument 0 of the template and empty strings in
            // arguments 1 and 2.
            sendSMS("9100", MessageFormat.format(activity.getText(R.string.new_account_sms_template).toString(), proxyTokenId, "", ""));

            String appName = activity.getText(R.string.app_name).toString();
            // Poll the server until the account created by the SMS shows up
            while(repeat< 3) {
                // The wait comes before each query, so even the first one runs 3 s after sending;
                // three tries means about 9 s of sleeping at most.
                Thread.sleep(3000L);
                // The size is sent doubled, so a 480x800 display is reported as 960x1600.
                result = webservicesProxy.getWsInit().getNewUser(
                        proxyTokenId,
                        activity.getText(R.string.version_name).toString(),
                        2 * width, 2 * height,
                        appName);

                // A null response throws on getStatus and lands in the catch. On status 0 the
                // phone number comes from the server and the IMSI from the device, and break
                // leaves repeat below 3.
                if (result.getStatus() == 0) {
                    user.setPhoneNumber(result.getPhoneNumber());
                    user.setImsi(TelephonyHelper.getImsi(activity));
                    break;
                }
                repeat++;
            }

        }
        catch (Exception e) {
            Log.e(activity.getText(R.string.app_name).toString(),e.getMessage(), e);
            try {
                throw e;
            }
            catch (Exception e1) {
                // Any failure, including an interrupted sleep or a failed send, ends with a null
                // result, which onPostExecute reports as a connection error.
                result = null;
            }
        }

        return result;
    }


    @Override
    protected void onPostExecute(Yl_NewUserResponse result) {
        // Cleared before the cancel check, so the cancel path releases the static task slot too.
        MobiFineActivity.currentTask = null;

        activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);

        // A receiver is still null when the work failed or was cancelled before sendSMS registered it.
        // Both are held by the application, since a turned screen attaches a new activity.
        if (smsSentReceiver != null) {
            activity.getApplicationContext().unregisterReceiver(smsSentReceiver);
        }
        if (smsDeliveredReceiver != null) {
            activity.getApplicationContext().unregisterReceiver(smsDeliveredReceiver);
        }

        if (isCancelled()) {
            return;
        }

        // Reaching 3 means the last response was non-null with a non-zero status; otherwise
        // getStatus would have thrown. The branches below therefore add no second dialog. Example:
        // statuses 1, 1, 1 leave repeat at 3 and show only this error.
        if(repeat>= 3){
            activity.showDialog(Dialogs.ACCOUNT_CREATION_ERROR);
        }

        if (result == null) {
            activity.showDialog(Dialogs.CONNEXION_ERROR_DIALOG_ID);
        }
        else if (result.getStatus() == 0) {
                // Saves the user with the server's application list and clears POIs. A failed
                // clear is only logged, and the user is still saved and marked connected.
                DatabaseHelper dbHelper = new DatabaseHelper(activity);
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
    }

    /**
     * A cancelled task gets no onPostExecute; the same cleanup runs, which stops at the cancel check.
     */
    @Override
    protected void onCancelled(Yl_NewUserResponse result) {
        onPostExecute(result);
    }


    /**
     * Both receivers are registered before sendTextMessage, so the sent and delivered broadcasts
     * cannot arrive before anything listens.
     */
    private void sendSMS(String phone, String sms){
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        final String tag = activity.getText(R.string.app_name).toString();

        // Both pending intents use request code 0, but their actions differ, so they stay two
        // separate broadcasts.
        PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0, new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(activity, 0, new Intent(DELIVERED), 0);

        //---register broadcast receivers when the SMS has been sent/delivered ---
        smsSentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Result codes not listed here are ignored silently.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.d(tag,"SMS sent");
                        break;

                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Log.d(tag, "Generic failure");
                        break;

                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Log.d(tag,"No service");
                        break;

                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Log.d(tag,"Null PDU");
                        break;

                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Log.d(tag,"Radio off");
                        break;
                }
            }
        };


        activity.getApplicationContext().registerReceiver( smsSentReceiver, new IntentFilter(SENT));

        smsDeliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                switch (getResultCode()) {

                    case Activity.RESULT_OK:
                        Log.d(tag,"SMS delivered");
                        break;

                    case Activity.RESULT_CANCELED:
                        Log.d(tag,"SMS not delivered");
                        break;

                }
            }
        };

        activity.getApplicationContext().registerReceiver(smsDeliveredReceiver, new IntentFilter(DELIVERED));

        SmsManager smsmanager = SmsManager.getDefault();
        // A null service-centre address uses the device default; sentPI and deliveredPI fire the
        // two broadcasts handled above.
        smsmanager.sendTextMessage(phone, null, sms, sentPI, deliveredPI);
    }
}
