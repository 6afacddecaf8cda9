/*
 * The launcher. It signs in at start and again once the session timed out (TimeOutLogOnTask picks
 * the logon or the account creation), keeps the shared location current for the other screens,
 * and opens every screen of the application. The gated screens go through
 * ConnectionRequestHandlerTask, which checks the account first. A quick search box runs a keyword
 * search around the user's position and keeps each keyword in the search history.
 */
package com.telrinex.mobifine.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.Activities;
import com.telrinex.mobifine.common.ClearableAutoCompleteTextView;
import com.telrinex.mobifine.common.ConnectionRequestHandlerTask;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.common.LocalizationHelper;
import com.telrinex.mobifine.common.LogOnTask;
import com.telrinex.mobifine.common.TimeOutLogOnTask;
import com.telrinex.mobifine.common.TimeOutManager;
import com.telrinex.mobifine.create_new_account.CreateNewAccountSMSTask;
import com.telrinex.mobifine.create_new_account.CreateNewAccountTask;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.history.HistoryEntry;
import com.telrinex.mobifine.database.user.User;
import com.telrinex.mobifine.itinerary.ItinerarySelectionBean;
import com.telrinex.mobifine.poi.GetPoiTask;
import com.telrinex.mobifine.poi.PoiSelectionBean;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;
import com.telrinex.mobifine.rest.ws.init.Yl_MobiFineLogOnResponse;
import com.telrinex.mobifine.rest.ws.poi.POI;
import com.telrinex.mobifine.tell_fiends.Contact;
import com.telrinex.mobifine.util.UserHelper;
import com.robert.maps.applib.tileprovider.TileSource;
import com.sakaroz.CustomAlertDialog;

import java.sql.SQLException;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class MainScreenActivity extends MobiFineActivity {

	/**
	 * Location updates are asked at most once a minute or every 50 m.
	 */
	private static final long LOCATION_MIN_TIME = 60 * 1000;
	private static final float LOCATION_MIN_DISTANCE = 50;
	/**
	 * Centre of the download area when no position is known.
	 */
	private static final GeoPoint CENTER_OF_MOROCCO = new GeoPoint(29.190533, -9.762726);

	private ClearableAutoCompleteTextView quickSearch;
	/**
	 * Last logon response, set by LogOnTask; the update dialogs read the new version's URL from it.
	 */
	private Yl_MobiFineLogOnResponse logOnResponse;
	private LocationListener locationListener;
	private DatabaseHelper dbHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launcher has no screen to go up to.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		setContentView(R.layout.main_screen);

		// Kept across rotation, so a restored update dialog still finds its URL.
		logOnResponse = (Yl_MobiFineLogOnResponse) getLastCustomNonConfigurationInstance();

		// A task started by the previous instance reports to this one.
		if (currentTask instanceof LogOnTask) {
			((LogOnTask) currentTask).attach(this);
		} else if (currentTask instanceof CreateNewAccountTask) {
			((CreateNewAccountTask) currentTask).attach(this);
		} else if (currentTask instanceof CreateNewAccountSMSTask) {
			((CreateNewAccountSMSTask) currentTask).attach(this);
		} else if (currentTask instanceof GetPoiTask) {
			((GetPoiTask) currentTask).attach(this);
		} else if (currentTask instanceof TellFriendsTask) {
			((TellFriendsTask) currentTask).attach(this);
		}

		quickSearch = (ClearableAutoCompleteTextView) findViewById(R.id.main_screen_quick_search);
		quickSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					launchQuickSearch(v.getText().toString());
					return true;
				}
				return false;
			}
		});
		quickSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				launchQuickSearch(parent.getItemAtPosition(position).toString());
			}
		});

		// Last known fix first, then every new fix of the enabled providers, stored in the shared
		// location read by the other screens.
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		location = LocalizationHelper.getLastKnownLocation(this);
		locationListener = new LocationListener() {
			public void onLocationChanged(Location newLocation) {
				location = newLocation;
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		for (String provider : locationManager.getProviders(true)) {
			locationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, locationListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each return, since the settings screen can clear the history.
		loadSearchHistory();
		// Signs in at start and once the session timed out; a sign-in still running is left alone,
		// and so is a screen closing after the quit dialog.
		if (currentTask == null && !isFinishing() && TimeOutManager.isTimeout()) {
			try {
				new TimeOutLogOnTask(this).call();
			} catch (Exception e) {
				Log.e(tag, e.getMessage(), e);
			}
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return logOnResponse;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(locationListener);
		if (dbHelper != null) {
			OpenHelperManager.releaseHelper();
			dbHelper = null;
		}
	}

	/**
	 * Called by LogOnTask with the logon response (null when the call failed) before it shows its
	 * dialogs.
	 */
	public void setResult(Yl_MobiFineLogOnResponse response) {
		logOnResponse = response;
	}

	/**
	 * Handler of the menu buttons (android:onClick in main_screen).
	 */
	public void onMenuClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.main_screen_poi:
			currentTask = new ConnectionRequestHandlerTask(this, ConnectionRequestHandlerTask.POI).execute();
			break;
		case R.id.main_screen_itinerary:
			startActivityForResult(new Intent(this, ItineraryActivity.class), Activities.ITINERARY_ACTIVITY_CODE);
			break;
		case R.id.main_screen_my_position:
			currentTask = new ConnectionRequestHandlerTask(this, ConnectionRequestHandlerTask.MY_POSITION).execute();
			break;
		case R.id.main_screen_map:
			currentTask = new ConnectionRequestHandlerTask(this, ConnectionRequestHandlerTask.MAP).execute();
			break;
		case R.id.main_screen_night_pharmacy:
			currentTask = new ConnectionRequestHandlerTask(this, ConnectionRequestHandlerTask.NIGHT_PHARMACY).execute();
			break;
		case R.id.main_screen_prayer_time:
			currentTask = new ConnectionRequestHandlerTask(this, ConnectionRequestHandlerTask.PRAYER_TIME).execute();
			break;
		case R.id.main_screen_meteo:
			// Same rule as the POI search: the own position is offered to authorized users only.
			User user = getHelper().getUserDao().queryForId(0);
			intent = new Intent(this, MeteoActivity.class);
			intent.putExtra("showMyPosition", UserHelper.isUserAuthorized(user));
			startActivityForResult(intent, Activities.METEO_ACTIVITY_CODE);
			break;
		case R.id.main_screen_favorites:
			List<POI> favorites = getHelper().getFavoriteDao().queryForAll();
			intent = new Intent(this, ShowFavoriteListActivity.class);
			intent.putExtra("pois", favorites.toArray(new POI[favorites.size()]));
			intent.putExtra("proxyMode", false);
			startActivityForResult(intent, Activities.MAIN_SCREEN_ACTIVITY_CODE);
			break;
		case R.id.main_screen_download_map:
			try {
				TileSource tileSource = new TileSource(this, "telrinex");
				Location here = LocalizationHelper.getLastKnownLocation(this);
				GeoPoint point = here != null ? new GeoPoint(here.getLatitude(), here.getLongitude()) : CENTER_OF_MOROCCO;
				currentTask = new ConnectionRequestHandlerTask(this, ConnectionRequestHandlerTask.DOWNLOAD_MAP, tileSource, point).execute();
			} catch (Exception e) {
				Log.e(tag, e.getMessage(), e);
			}
			break;
		case R.id.main_screen_downloaded_maps:
			startActivityForResult(new Intent(this, ShowDownloadedMapsListActivity.class), Activities.MAIN_SCREEN_ACTIVITY_CODE);
			break;
		case R.id.main_screen_subscribe:
			currentTask = new ConnectionRequestHandlerTask(this, ConnectionRequestHandlerTask.SUBSCRIBE).execute();
			break;
		case R.id.main_screen_nick_name:
			currentTask = new ConnectionRequestHandlerTask(this, ConnectionRequestHandlerTask.UPDATE_NICK_NAME).execute();
			break;
		case R.id.main_screen_settings:
			intent = new Intent(this, SettingsActivity.class);
			intent.putExtra("iti_selection_bean", new ItinerarySelectionBean(this));
			intent.putExtra("launch_route_calculation", false);
			startActivityForResult(intent, Activities.MAIN_SCREEN_ACTIVITY_CODE);
			break;
		case R.id.main_screen_tell_friends:
			startActivityForResult(new Intent(this, ContactsListActivity.class), Activities.TELL_FRIENDS_ACTIVITY_CODE);
			break;
		case R.id.main_screen_new_features:
			startActivity(new Intent(this, NewFeaturesActivity.class));
			break;
		case R.id.main_screen_about:
			startActivityForResult(new Intent(this, AboutActivity.class), Activities.MAIN_SCREEN_ACTIVITY_CODE);
			break;
		}
	}

	/**
	 * Stores the keyword in the history when it is new, then searches the POIs matching it around
	 * the user's position.
	 */
	private void launchQuickSearch(String keyword) {
		keyword = keyword.trim();
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		RuntimeExceptionDao<HistoryEntry, Integer> historyDao = getHelper().getHistoryEntryDao();
		if (!DatabaseHelper.historyEntryExists(this, historyDao, keyword)) {
			historyDao.create(new HistoryEntry(keyword));
			loadSearchHistory();
		}
		currentTask = new GetPoiTask(this, new PoiSelectionBean("", keyword, true), false, true).execute();
	}

	private void loadSearchHistory() {
		try {
			String[] names = DatabaseHelper.getAllHistoryEntriesNames(getHelper().getHistoryEntryDao());
			quickSearch.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, names));
		} catch (SQLException e) {
			Log.e(tag, e.getMessage(), e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Activities.TELL_FRIENDS_ACTIVITY_CODE && resultCode == RESULT_OK) {
			List<Contact> contacts = data.getParcelableArrayListExtra("contacts");
			currentTask = new TellFriendsTask(this, contacts).execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * Dialog building
	 */
	// **************************************************************************
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		CustomAlertDialog alertDialog;
		switch (id) {
		case Dialogs.WRONG_PASSWORD_DIALOG_ID: // The server refused the stored user
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getText(R.string.error_title));
			alertDialog.setMessage(getResources().getText(R.string.main_screen_invalid_user_message));
			alertDialog.setCancelable(false);
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = alertDialog;
			break;
		case Dialogs.UPDATE_OPTIONAL_DIALOG_ID: // A new version exists; the user may skip it
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getText(R.string.info_dialog_title));
			alertDialog.setMessage(getResources().getText(R.string.main_screen_update_optional_message));
			alertDialog.setCancelable(false);
			alertDialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					openUpdateUrl();
				}
			});
			dialog = alertDialog;
			break;
		case Dialogs.UPDATE_MANDATORY_DIALOG_ID: // This version may no longer be used
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getText(R.string.info_dialog_title));
			alertDialog.setMessage(getResources().getText(R.string.main_screen_update_mandatory_message));
			alertDialog.setCancelable(false);
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					openUpdateUrl();
					finish();
				}
			});
			dialog = alertDialog;
			break;
		case Dialogs.TELL_ABOUT_OK_DIALOG_ID: // Friends told
			alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(getResources().getText(R.string.info_dialog_title));
			alertDialog.setMessage(getResources().getText(R.string.main_screen_tell_about_ok));
			alertDialog.setCancelable(false);
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = alertDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void openUpdateUrl() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(logOnResponse.getURLNewVersion())));
	}

	/**
	 * The helper is taken on first use and released in onDestroy.
	 */
	private DatabaseHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return dbHelper;
	}

	/**
	 * Sends the phone numbers of the chosen contacts to the server, which tells them about the
	 * application; dialog 25 on success, 5 on failure.
	 */
	private class TellFriendsTask extends AsyncTask<String, Void, Boolean> {

		private Activity context;
		private List<Contact> contacts;
		private WebservicesProxy webservicesProxy;

		public TellFriendsTask(Activity context, List<Contact> contacts) {
			this.context = context;
			this.contacts = contacts;
			webservicesProxy = WebservicesProxySingleton.getInstance(context);
		}

		public void attach(Activity context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			context.showDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
		}

		@Override
		protected Boolean doInBackground(String... args) {
			DatabaseHelper helper = new DatabaseHelper(context);
			User user = helper.getUserDao().queryForId(0);
			helper.close();
			try {
				webservicesProxy.getWsUser().talkAboutFinJa(user.getPhoneNumber(), contacts);
				return true;
			} catch (Exception e) {
				Log.e(tag, e.getMessage(), e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			currentTask = null;
			context.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
			if (!isCancelled()) {
				context.showDialog(result ? Dialogs.TELL_ABOUT_OK_DIALOG_ID : Dialogs.CONNEXION_ERROR_DIALOG_ID);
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
}
