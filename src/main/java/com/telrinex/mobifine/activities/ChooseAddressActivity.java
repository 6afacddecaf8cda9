/*
 * Lets the user pick a location, either their own position (when the caller allows it) or a city
 * followed by a street. One Address object is read from the launching Intent and kept across
 * configuration changes. It is updated by list clicks, by the city and street dialogs and by
 * activity results. The city dialog filters cities loaded from the local database. The street
 * dialog calls a web service once three characters are typed and then filters that result locally.
 * The submit button returns the Address to the caller.
 */
package com.telrinex.mobifine.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.Activities;
import com.telrinex.mobifine.common.ChooseAddressListAdapter;
import com.telrinex.mobifine.common.CustomFilterArrayAdapter;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.city.City;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;
import com.telrinex.mobifine.rest.ws.address.Address;
import com.telrinex.mobifine.rest.ws.address.Position;
import com.sakaroz.CustomAlertDialog;

import java.util.List;

public class ChooseAddressActivity extends MobiFineActivity
{
	/**
	 * Latest street list; empty until the web service answers, and written by GetStreetsTask's
	 * background thread.
	 */
	private Position[] streets;
	private ListView lv;
	/**
	 * Adapter of the street dialog's list; replaced by the text watcher and by GetStreetsTask, so
	 * it always points at what lv shows.
	 */
	private CustomFilterArrayAdapter<Position> adapter;
	
	// true, if the textwatcher must call the WS, false if it must filter the list
	private boolean shouldCallWs = true;
	
	/**
	 * Shared selection state that every click handler, dialog and result updates before refreshing
	 * mainAdapter.
	 */
	private Address address;
	private Button submitButton;
	private ViewGroup footer;
	private ChooseAddressListAdapter mainAdapter;
	/**
	 * Set only through getHelper and released in onDestroy.
	 */
	private DatabaseHelper dbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choose_address_menu);
		// The caller must supply extras; getBoolean yields false when showMyPosition is absent,
		// which hides the own-position choice.
		Bundle bundle = getIntent().getExtras();
		submitButton = (Button) findViewById(R.id.choose_address_submit);
		footer = (ViewGroup) findViewById(R.id.footer);
		final ListView listView = (ListView) findViewById(R.id.choose_address_list_menu);
		final boolean showMyPosition = bundle.getBoolean("showMyPosition");
		// After a rotation, the Address returned by onRetainCustomNonConfigurationInstance is
		// reused so edits survive; only on first creation is it read from the Intent.
		address = (Address) getLastCustomNonConfigurationInstance();

		if (address == null)
		{
			address = (Address) bundle.getSerializable("address");
		}

		mainAdapter = new ChooseAddressListAdapter(this, address,
				showMyPosition);

		// An address that is already complete shows the validation bar at once.
		if (address.isAddressOk())
		{
			showValidationButtonBar(footer);
		}
		
		listView.setHeaderDividersEnabled(true);
		listView.setFooterDividersEnabled(true);

		listView.setAdapter(mainAdapter);
		listView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id)
			{

				// Clicked rows are matched against the positions mainAdapter reports for each
				// choice, not against fixed indexes.
				if (position == mainAdapter.getAdrChooseMyPositionTag())
				{
					// Choose my position
					if (showMyPosition)
					{
						address.setMyPosition(true);
						mainAdapter.notifyDataSetChanged();
						showValidationButtonBar(footer);
					}

				}
				else if (position == mainAdapter.getAdrChooseByAdrTag())
				{
					// Choose address mode
					address.setMyPosition(false);
					mainAdapter.notifyDataSetChanged();

					if (address.isAddressOk())
					{
						showValidationButtonBar(footer);
					}
					else
					{
						hideValidationButtonBar(footer);
					}
				}
				else if (position == mainAdapter.getAdrChooseStreetViewTag())
				{
					// Street search needs address mode and a city, because the web call is made
					// per city; without a city an error dialog is shown instead.
					if (!address.isMyPosition() && !address.isKnownPlaces())
					{
						if (TextUtils.isEmpty(address.getCity()))
						{
							CustomAlertDialog customDialog = new CustomAlertDialog(ChooseAddressActivity.this);
							customDialog.setTitle(getResources().getText(R.string.error_title));
							customDialog.setMessage("Il faut choisir une ville avant");
							customDialog.setCancelable(false);
							customDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
							customDialog.show();
						}
						else
						{
							// The Android dialog API builds dialog 37 once through onCreateDialog
							// and reuses it until another city is picked, so lv and adapter keep
							// pointing at that one street list.
							showDialog(Dialogs.CHOOSE_STREET_DIALOG_ID);
						}
					}
				}
				else if (position == mainAdapter.getAdrChooseCityViewTag())
				{
					if (!address.isMyPosition())
					{
						// Dialog 38 is the city picker; it is ignored while own position is
						// selected.
						showDialog(Dialogs.CHOOSE_CITY_DIALOG_ID);
					}
				}
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finishResult();
			}
		});
	}

	/**
	 * Builds dialog 37 (streets) and dialog 38 (cities), each wrapping a filterable list. Because
	 * touching outside is disabled, only back or the cancel button closes them. Other ids go to
	 * the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		CustomAlertDialog customDialog;
		Dialog dialog;

		switch (id)
		{
			case Dialogs.CHOOSE_STREET_DIALOG_ID:
				customDialog = new CustomAlertDialog(this);
				dialog = customDialog;
				customDialog.setTitle("Complément d'adresse");
				customDialog.setCancelable(true);
				customDialog.setCanceledOnTouchOutside(false);
				customDialog.setView(getStreetsDialogView(id));
				customDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getResources().getText(R.string.cancel),
						new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				break;

			case Dialogs.CHOOSE_CITY_DIALOG_ID:
				customDialog = new CustomAlertDialog(this);
				dialog = customDialog;
				customDialog.setTitle("Villes");
				customDialog.setCancelable(true);
				customDialog.setCanceledOnTouchOutside(false);
				customDialog.setView(getCitiesDialogView(id));
				customDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getResources().getText(R.string.cancel),
						new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				break;

			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Hands the Address to the next instance; onCreate reads it back before falling back to the
	 * Intent.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		return address;
	}

	/**
	 * For request 4, RESULT_OK with choiceType 0 carries a City parcel and result code 20 carries
	 * a street Position. Each sets type 1 and copies the coordinates, then returns so the
	 * superclass is not called for a handled result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		switch (requestCode)
		{
			case Activities.CHOOSE_ADDRESS_ACTIVITY_CODE:
				if (resultCode == RESULT_OK)
				{
					Bundle bundle = data.getExtras();
					int choiceType = bundle.getInt("choiceType");
					switch (choiceType)
					{
						case 0:
							City city = bundle.getParcelable("userChoice");
							address.setCity(city.getName());
							address.setType(1);
							address.setLatitude(city.getLatitude());
							address.setLongitude(city.getLongitude());
							// A chosen city alone is enough to enable submission.
							showValidationButtonBar(footer);
							mainAdapter.notifyDataSetChanged();
							return;
						default:
							super.onActivityResult(requestCode, resultCode, data);
							return;
					}
				}
				else if (resultCode == Activities.RESULT_STREET_OK)
				{
					Bundle bundle = data.getExtras();
					Position streetPosition = bundle.getParcelable("street");
					address.setType(1);
					address.setLatitude(streetPosition.getLatitude());
					address.setLongitude(streetPosition.getLongitude());
					address.setStreet(streetPosition.getName());
					mainAdapter.notifyDataSetChanged();
					return;
				}
				// Other result codes for request 4 fall through to the superclass call below.
				break;

			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Starts with an empty list and stores lv and adapter in fields, so the text watcher and
	 * GetStreetsTask can swap in new adapters later. A click reads the Position from the row's
	 * tag, then sets type 1, the coordinates and the street name before closing the dialog.
	 */
	private View getStreetsDialogView(final int dialogId)
	{
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);		
		LinearLayout v = (LinearLayout) layoutInflater.inflate(R.layout.filter_list_layout, null, false);
		
		lv = (ListView) v.findViewById(R.id.list_view);
		
		streets = new Position[0];
		adapter = new CustomFilterArrayAdapter<Position>(this, R.layout.simple_list_item, streets);
		lv.setAdapter(adapter);
		
		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(true);

		lv.setHeaderDividersEnabled(true);
		lv.setFooterDividersEnabled(true);
		lv.setEmptyView(findViewById(android.R.id.empty));

		lv.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id)
			{
				final Position streetPosition = (Position) v.getTag();

				address.setType(1);
				address.setLatitude(streetPosition.getLatitude());
				address.setLongitude(streetPosition.getLongitude());
				address.setStreet(streetPosition.getName());
				
				mainAdapter.notifyDataSetChanged();
				dismissDialog(dialogId);
			}
		});

		EditText streetFilter = (EditText) v.findViewById(R.id.filter_edit_text);
		// The hint matches the three-character threshold in StreetSearchTextWatcher.
		streetFilter.setHint("Mettez au moins 3 caractères");
		
		streetFilter.setVisibility(View.VISIBLE);
		streetFilter.addTextChangedListener(new StreetSearchTextWatcher());

		return v;
	}
	
	/**
	 * Queries every city from the database each time the dialog is built, and keeps its list and
	 * adapter local, apart from the street fields. A click sets the city, clears the street, sets
	 * type 1 and the coordinates, and shows the validation bar.
	 */
	private View getCitiesDialogView(final int dialogId)
	{
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);		
		LinearLayout v = (LinearLayout) layoutInflater.inflate(R.layout.filter_list_layout, null, false);
		
		final ListView lv = (ListView) v.findViewById(R.id.list_view);
		
		List<City> cities = getHelper().getCityDao().queryForAll();
		CustomFilterArrayAdapter<City> adapter = 
				new CustomFilterArrayAdapter<City>(this, R.layout.simple_list_item, cities.toArray(new City[cities.size()]));
		lv.setAdapter(adapter);
		
		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(true);

		lv.setHeaderDividersEnabled(true);
		lv.setFooterDividersEnabled(true);
		lv.setEmptyView(findViewById(android.R.id.empty));

		lv.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id)
			{
				City city = (City) v.getTag();
				address.setCity(city.getName());
				// A street of the previous city does not belong to this one, and neither do the
				// streets fetched for it: the street dialog is rebuilt empty and calls the web
				// service again.
				address.setStreet("");
				shouldCallWs = true;
				removeDialog(Dialogs.CHOOSE_STREET_DIALOG_ID);
				address.setType(1);
				address.setLatitude(city.getLatitude());
				address.setLongitude(city.getLongitude());
				showValidationButtonBar(footer);
				mainAdapter.notifyDataSetChanged();
				dismissDialog(dialogId);
			}
		});

		EditText cityFilter = (EditText) v.findViewById(R.id.filter_edit_text);
		
		cityFilter.setVisibility(View.VISIBLE);
		cityFilter.addTextChangedListener(new CitiesSearchTextWatcher(adapter));

		return v;
	}
	
	/**
	 * Echoes startAdr and poiAddress from the launching Intent unchanged, next to the edited
	 * address, under RESULT_OK.
	 */
	private void finishResult()
	{
		Intent resultIntent = new Intent();
		Bundle bundle = getIntent().getExtras();
		resultIntent.putExtra("startAdr", bundle.getBoolean("startAdr"));
		resultIntent.putExtra("poiAddress", bundle.getSerializable("poiAddress"));
		resultIntent.putExtra("address", address);
		setResult(RESULT_OK, resultIntent);
		finish();
	}
	
	// ********************************************* TextWathcers
	
	private class StreetSearchTextWatcher implements TextWatcher 
	{
		/**
		 * Typing "r", "ru", "rue" fires one web call at "rue"; "rue d" then filters the fetched
		 * list. Deleting back to "ru" empties the list and re-arms the call. Returning from four
		 * characters to three with the call disarmed only filters. Longer text pasted while the
		 * call is armed fires the call at that text.
		 */
		@Override
		public void afterTextChanged(Editable s) 
		{
			String newText = s.toString();
			
			if (newText.length() >= 3 && shouldCallWs)
			{
				// currentTask holds the running fetch until onPostExecute clears it.
				currentTask = new GetStreetsTask(
						ChooseAddressActivity.this, 
						address.getCity(), 
						newText).execute();
			}
			else if(newText.length() < 3)
			{
				streets = new Position[0];
				adapter = new CustomFilterArrayAdapter<Position>(ChooseAddressActivity.this, R.layout.simple_list_item, streets);
				lv.setAdapter(adapter);
				shouldCallWs = true;
			}
			else
			{
				adapter.getFilter().filter(newText);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after){ }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count){ }
	}
	
	/**
	 * Filters the city adapter passed in at construction on every change, with no minimum length.
	 */
	private class CitiesSearchTextWatcher implements TextWatcher 
	{
		private CustomFilterArrayAdapter<City> adapter;
		
		public CitiesSearchTextWatcher(CustomFilterArrayAdapter<City> adapter)
		{
			this.adapter = adapter;
		}
		
		@Override
		public void afterTextChanged(Editable s) 
		{	
			adapter.getFilter().filter(s.toString());
			adapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after){ }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count){ }
	}
	
	/**
	 * Fetches the streets matching a city and a three-character prefix off the UI thread, showing
	 * dialog 6 while it runs.
	 */
	private class GetStreetsTask extends AsyncTask<String, Void, Position[]>
	{
		private Activity activity;
		private String city;
		private String street;
		
		public GetStreetsTask(Activity activity, String city, String street)
		{
			this.activity = activity;
			this.city = city;
			this.street = street;
		}

		/**
		 * Any failure is logged and turned into a null result, which onPostExecute reports with
		 * dialog 5.
		 */
		@Override
		protected Position[] doInBackground(String... args)
		{
			Log.d(getResources().getString(R.string.app_name),
					"Background thread starting");

			try
			{
				streets = WebservicesProxySingleton.getInstance(activity).getWsAdress()
						.getListComplemAddress(city, street);
				
				return streets;
			}
			catch (Exception e)
			{
				Log.e(getResources().getString(R.string.app_name),
						e.getMessage(), e);
			}

			return null;
		}

		@Override
		protected void onPreExecute()
		{
			activity.showDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
		}

		@Override
		protected void onPostExecute(Position[] result)
		{
			// The dialog is removed before the cancellation check, so it never stays on screen,
			// and removeDialog makes it be rebuilt next time.
			currentTask = null;
			activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
			
			if (!isCancelled())
			{
				if (result == null)
				{
					activity.showDialog(Dialogs.CONNEXION_ERROR_DIALOG_ID);
				}
				else
				{
					adapter = new CustomFilterArrayAdapter<Position>(
							ChooseAddressActivity.this, 
							R.layout.simple_list_item, 
							result);
					lv.setAdapter(adapter);					
					adapter.notifyDataSetChanged();	
					
					// Later typing now filters this result instead of calling the web service
					// again, until the text drops below three characters.
					shouldCallWs = false;
				}
			}
		}

		/** A cancelled task skips onPostExecute, so the slot and the progress dialog are released here. */
		@Override
		protected void onCancelled() {
			currentTask = null;
			activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
		}

	}
	
	/**
	 * Releases the helper only if getHelper took one, pairing each acquisition from
	 * OpenHelperManager with one release.
	 */
	@Override
	protected void onDestroy() 
    {
		super.onDestroy();
		if (dbHelper != null) 
		{
			OpenHelperManager.releaseHelper();
			dbHelper = null;
		}
	}
	
    /**
     * Acquires the ORMLite helper on first use and caches it for the rest of the activity's life.
     */
    private DatabaseHelper getHelper() 
    {
		if (dbHelper == null) 
		{
			dbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return dbHelper;
	}
}
