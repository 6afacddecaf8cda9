/*
 * Runs a connection check before opening a screen. onPreExecute shows the progress dialog.
 * doInBackground loads the stored user and reads the IMSI, then runs a log-on or account-creation
 * Callable on its own thread and waits for its Integer code. onPostExecute turns that code into an
 * error dialog or, on OK, into the navigation chosen by nextMove. It shares the static slot
 * MobiFineActivity.currentTask, which it clears when it finishes and refills for the pharmacy and
 * prayer-time moves. DOWNLOAD_MAP reads tileSource and point, so that move needs the four-argument
 * constructor.
 */
package com.telrinex.mobifine.common;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.DownloadMapActivity;
import com.telrinex.mobifine.activities.MapMenuActivity;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.activities.POIActivity;
import com.telrinex.mobifine.activities.ShowMyPositionMapActivity;
import com.telrinex.mobifine.activities.SubscribeActivity;
import com.telrinex.mobifine.create_new_account.CreateNewAccountRunnableTask;
import com.telrinex.mobifine.create_new_account.CreateNewAccountSMSRunnableTask;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.user.User;
import com.telrinex.mobifine.night_pharmacy.GetNightPharmacyTask;
import com.telrinex.mobifine.prayer_time.GetPrayerTimeTask;
import com.telrinex.mobifine.rest.ws.map.LocAdress;
import com.telrinex.mobifine.util.TelephonyHelper;
import com.telrinex.mobifine.util.UserHelper;
import com.robert.maps.applib.tileprovider.TileSource;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.osmdroid.util.GeoPoint;

public class ConnectionRequestHandlerTask extends AsyncTask<String, Void, Integer>
{
	/**
	 * Values for nextMove, fixed by the caller and read only in onPostExecute once the background
	 * result equals OK.
	 */
	public static final int UPDATE_NICK_NAME = 0;
	public static final int SUBSCRIBE = 1;
	public static final int MY_POSITION = 2;
	public static final int MAP = 3;
	public static final int DOWNLOAD_MAP = 4;
	public static final int PRACTICAL = 5;
	public static final int POI = 6;
	public static final int NIGHT_PHARMACY = 7;
	public static final int PRAYER_TIME = 8;

	private Activity activity;
	/**
	 * Set only by the four-argument constructor; the DOWNLOAD_MAP branch dereferences both
	 * tileSource and point.
	 */
	private TileSource tileSource;
	private GeoPoint point;
	/**
	 * Filled in doInBackground and read on the UI thread in onPostExecute for the authorization
	 * checks; null when no user row is stored.
	 */
	private User user;
	private int nextMove;

	
	public ConnectionRequestHandlerTask(Activity context, int nextMove)
	{
		this.activity = context;
		this.nextMove = nextMove;
	}

	public ConnectionRequestHandlerTask(Activity context, int nextMove, TileSource tileSource, GeoPoint point)
	{
		this(context, nextMove);
		this.tileSource = tileSource;
		this.point = point;
	}

	@Override
	protected void onPreExecute()
	{
		activity.showDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
	}

	@Override
	protected Integer doInBackground(String... args)
	{

		/* loads the stored user and reads the imsi of the device */
		
		DatabaseHelper databaseHelper = new DatabaseHelper(activity);
		RuntimeExceptionDao<User, Integer> dao = databaseHelper.getUserDao();
		// The stored user lives under id 0; ORMLite's queryForId returns null when no row has that
		// id, which leads to account creation below.
		user = dao.queryForId(0);
		databaseHelper.close();
		
		// Comparing the IMSI with the stored one detects a new SIM card: logon is attempted only
		// for a stored user whose IMSI matches, and every other case creates an account.
		String imsi = TelephonyHelper.getImsi(activity);

		if (imsi == null)
		{
			/* no imsi available: create a new account */
			
			try
			{
				CreateNewAccountRunnableTask runnableTask = new CreateNewAccountRunnableTask(activity);
				FutureTask<Integer> futureTask = new FutureTask<Integer>(runnableTask);
				(new Thread(futureTask)).start();
				// get() blocks this background thread until the Callable ends, so the Callable's
				// Integer becomes this task's result.
				return futureTask.get();
			}
			catch (InterruptedException e)
			{
				// An interrupted wait, or an exception thrown out of the Callable (wrapped in
				// ExecutionException), yields null, which onPostExecute shows as the unknown-error
				// dialog.
				Log.e(this.activity.getText(R.string.app_name).toString(), e.getMessage(), e);
				return null;
			}
			catch (ExecutionException e)
			{
				Log.e(this.activity.getText(R.string.app_name).toString(), e.getMessage(), e);
				return null;
			}
		}
		else
		{
			if (user != null)
			{
				// imsi is known to be non-null here, so a stored user without an IMSI simply
				// counts as a changed SIM.
				if (imsi.equals(user.getImsi()))
				{
					/* existing user */
					
					try
					{
						LogonRunnableTask runnableTask = new LogonRunnableTask(activity, user);
						FutureTask<Integer> futureTask = new FutureTask<Integer>(runnableTask);
						(new Thread(futureTask)).start();
						return futureTask.get();
					}
					catch (InterruptedException e)
					{
						Log.e(this.activity.getText(R.string.app_name).toString(), e.getMessage(), e);
						return null;
					}
					catch (ExecutionException e)
					{
						Log.e(this.activity.getText(R.string.app_name).toString(), e.getMessage(), e);
						return null;
					}
				}
				else /* the sim card has changed */
				{
					try
					{
						CreateNewAccountRunnableTask runnableTask = new CreateNewAccountRunnableTask(activity);
						FutureTask<Integer> futureTask = new FutureTask<Integer>(runnableTask);
						(new Thread(futureTask)).start();
						return futureTask.get();
					}
					catch (InterruptedException e)
					{
						Log.e(this.activity.getText(R.string.app_name).toString(), e.getMessage(), e);
						return null;
					}
					catch (ExecutionException e)
					{
						Log.e(this.activity.getText(R.string.app_name).toString(), e.getMessage(), e);
						return null;
					}
				}
			}
			else
			/* no stored user yet */
			{
				try
				{
					CreateNewAccountRunnableTask runnableTask = new CreateNewAccountRunnableTask(activity);
					FutureTask<Integer> futureTask = new FutureTask<Integer>(runnableTask);
					(new Thread(futureTask)).start();
					return futureTask.get();
				}
				catch (InterruptedException e)
				{
					Log.e(this.activity.getText(R.string.app_name).toString(), e.getMessage(), e);
					return null;
				}
				catch (ExecutionException e)
				{
					Log.e(this.activity.getText(R.string.app_name).toString(), e.getMessage(), e);
					return null;
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		// The shared slot is cleared first so a new task can start; the pharmacy and prayer-time
		// branches below store their follow-up task in it again.
		MobiFineActivity.currentTask = null;
		activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
		
		// onCancelled forwards here, so a cancelled task still clears the slot and the dialog but
		// shows nothing and navigates nowhere.
		if (!isCancelled())
		{
			if (result == null)
			{
				activity.showDialog(Dialogs.UNKNOWN_ERROR);
			}
			else if (result.equals(CreateNewAccountRunnableTask.CONNEXION_ERROR))
			{
				activity.showDialog(Dialogs.CONNEXION_ERROR_DIALOG_ID);
			}
			else if (result.equals(CreateNewAccountSMSRunnableTask.ACCOUNT_CREATION_ERROR))
			{
				activity.showDialog(Dialogs.ACCOUNT_CREATION_ERROR);
			}
			else if (CreateNewAccountSMSRunnableTask.OK.equals(result))
			{
				// Order matters: nickname, subscribe and POI open for any user, while every later
				// move first needs an authorized user. For example, MAP with an unauthorized user
				// opens SubscribeActivity instead of MapMenuActivity.
				if (nextMove == UPDATE_NICK_NAME)
				{
					activity.showDialog(Dialogs.UPDATE_NICKNAME_DIALOG);
				}
				else if (nextMove == SUBSCRIBE)
				{
					Intent i = new Intent(activity, SubscribeActivity.class);
					activity.startActivity(i);
				}
				else if (nextMove == POI)
				{
					Intent i = new Intent(activity, POIActivity.class);
					// POI opens even for unauthorized users; this flag tells the screen whether to
					// offer the user's own position.
					i.putExtra("showMyPosition", UserHelper.isUserAuthorized(user));
					activity.startActivityForResult(i, Activities.MAIN_SCREEN_ACTIVITY_CODE);

				}
				else if (!UserHelper.isUserAuthorized(user))
				{
					Intent i = new Intent(activity, SubscribeActivity.class);
					activity.startActivityForResult(i, Activities.MAIN_SCREEN_ACTIVITY_CODE);
				}
				else if (nextMove == MY_POSITION)
				{
					Intent i = new Intent(activity, ShowMyPositionMapActivity.class);
					activity.startActivityForResult(i, Activities.MAIN_SCREEN_ACTIVITY_CODE);
				}
				else if (nextMove == MAP)
				{
					Intent i = new Intent(activity, MapMenuActivity.class);
					activity.startActivityForResult(i, Activities.MAIN_SCREEN_ACTIVITY_CODE);
				}
				else if (nextMove == DOWNLOAD_MAP)
				{
					Intent myIntent = new Intent(activity, DownloadMapActivity.class);
					myIntent.putExtra("new", true);
					myIntent.putExtra("MapName", this.tileSource.ID);
					// The centre goes as integer microdegrees (E6), with a fixed zoom level of 13.
					myIntent.putExtra("Latitude", this.point.getLatitudeE6());
					myIntent.putExtra("Longitude", this.point.getLongitudeE6());
					myIntent.putExtra("ZoomLevel", 13);
					activity.startActivityForResult(myIntent, Activities.MAIN_SCREEN_ACTIVITY_CODE);
				}
				else if (nextMove == NIGHT_PHARMACY)
				{
					LocAdress localisation = new LocAdress();
					Location location = MobiFineActivity.location;
		    		// With a known fix the request is type 1 with real coordinates; without one it
		    		// is type 4 with zero coordinates, e.g. no fix gives type 4, lo 0, la 0. The
		    		// name is empty in both cases.
		    		if(location!=null)
		    		{
		    			localisation.setType(1);
		    			localisation.setLo(location.getLongitude());
		    			localisation.setLa(location.getLatitude());
		    			localisation.setName("");
		    		}
		    		else
		    		{
		    			localisation.setType(4);
		    			localisation.setLo(0);
		    			localisation.setLa(0);
		    			localisation.setName("");
		    		}
		    		// execute() returns the started task, which is kept in the shared slot like
		    		// this task was.
		    		MobiFineActivity.currentTask = new GetNightPharmacyTask(activity, localisation, false).execute();
				}
				else if (nextMove == PRAYER_TIME)
				{
					LocAdress localisation = new LocAdress();
					Location location = MobiFineActivity.location;
		    		if(location!=null)
		    		{
		    			localisation.setType(1);
		    			localisation.setLo(location.getLongitude());
		    			localisation.setLa(location.getLatitude());
		    			localisation.setName("");
		    		}
		    		else
		    		{
		    			localisation.setType(4);
		    			localisation.setLo(0);
		    			localisation.setLa(0);
		    			localisation.setName("");
		    		}
		    		MobiFineActivity.currentTask = new GetPrayerTimeTask(activity, localisation, false).execute();
				}
			}
		}
	}

	/**
	 * A cancelled task gets no onPostExecute; the same cleanup runs, which stops at the cancel check.
	 */
	@Override
	protected void onCancelled(Integer result)
	{
		onPostExecute(result);
	}
}
