package com.telrinex.mobifine.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.Log;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.poi.AddReviewSelectionBean;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;
import com.telrinex.mobifine.rest.ws.poi.POI;
import com.sakaroz.CustomAlertDialog;

/**
 * Tache à executer en Background pour l'ajout de commentaires
 *
 */
public class AddReviewTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * Replaced through attach so a task that outlives a recreated activity reports to the new
	 * instance instead of the destroyed one.
	 */
	private Activity activity;
	private WebservicesProxy webservicesProxy;
	private POI favorite;
	private AddReviewSelectionBean selectionBean;
	
	
	public AddReviewTask(Activity activity, POI row, AddReviewSelectionBean selection) {
		this.activity = activity;
		this.favorite = row;
		this.selectionBean = selection;
		this.webservicesProxy = WebservicesProxySingleton.getInstance(this.activity);
	}
	
	public void attach(Activity activity){
	   this.activity = activity;
	}
	      
	@Override
	protected Boolean doInBackground(String... args) {
		
		// Reads resources from the activity on the background thread, so the activity must be
		// attached when the task runs.
		Log.d(this.activity.getResources().getString(R.string.app_name), "Background thread starting " + SessionIdManager.getSessionId());
		Boolean bSuccess = false;
		
		try {		
			//Appel du service web
			//Envoi de l'avis au serveur
			this.webservicesProxy.getWsPOI().addComment(favorite.getId(), selectionBean.getReview(), (int) selectionBean.getRating());
			
			// Success is reported only when addComment returns without throwing; any exception
			// turns into false and shows dialog 5.
			bSuccess = true;

		} catch (Exception e) {
			Log.e(this.activity.getText(R.string.app_name).toString(), e.getMessage(), e);
			bSuccess = false;
		} 
        
		return bSuccess;
			
	}
	   
    @Override  
    protected void onPreExecute() {  
    	
    	// Dialog 6 is the progress dialog; onPostExecute removes it, so both places must use the
    	// same id.
    	this.activity.showDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);    	
    }

    @Override     
    protected void onPostExecute(Boolean result) {  
    	  	
    	  	//Plus de tache en cours
    	  	MobiFineActivity.currentTask = null;
 
    	  	//Remove the progress dialog on the main thread
    	  	this.activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
    	  	
    	    // A cancelled task still clears currentTask and removes the progress dialog, but shows
    	    // no result and saves nothing.
    	    if (!this.isCancelled()){
            	
            	if (!result){
            		//En cas d'erreur a l'execution on appelle le dialog d'erreur correspondant
            		this.activity.showDialog(Dialogs.CONNEXION_ERROR_DIALOG_ID); 
            		
            	}else{
            		
            		//Modification de la note moyenne
            		favorite.addRating(selectionBean.getRating());
            		
            		//Ici on met a jour le favori dans la base SQLITE
					DatabaseHelper dbHelper = new DatabaseHelper(this.activity);
					
					//Save favorite
					dbHelper.getFavoriteDao().update(favorite);

					//Close DB
					dbHelper.close();

            		//Confirmation de l'ajout de l'avis
            		CustomAlertDialog adb = new CustomAlertDialog(activity);   
            		// The local rating and database row are updated before the confirmation, so
            		// the stored favourite already includes the new rating when the user taps OK.
            		adb.setTitle(activity.getResources().getText(R.string.info_dialog_title));
            		adb.setMessage(activity.getResources().getText(R.string.add_review_ok));
            		adb.setCancelable(false);
            		           
                       //On renvoie le POI mis a jour et on ferme l'activité
                       adb.setButton(AlertDialog.BUTTON_POSITIVE, activity.getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
                  		   public void onClick(DialogInterface dialog, int which) {  
                                Intent intent = new Intent();
                               // The POI is passed back as a Parcelable, so the POI type must
                               // implement it or this cast fails.
                               intent.putExtra("piRow", (Parcelable) favorite);
                               activity.setResult(Activities.RESULT_PI_ROW_UPDATED, intent);

                               activity.finish();
                  		   }
                       });
                       adb.show();
            		
            	}
            	
            	
    	    }       
    }

    /**
     * A cancelled task gets no onPostExecute; the same cleanup runs, which stops at the cancel check.
     */
    @Override
    protected void onCancelled(Boolean result) {
        onPostExecute(result);
    }

}
