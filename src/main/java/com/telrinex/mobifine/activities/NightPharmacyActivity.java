/*
 * Lets the user search night pharmacies either around their own position or in a city picked from
 * a list, and keeps that choice in an Address bean. The bean is handed to the next instance
 * through onRetainCustomNonConfigurationInstance and read back in onCreate. Two toggle buttons act
 * as a radio pair, and choosing the address mode shows a row that opens a city dialog. That dialog
 * lists one city per line of a bundled asset file and narrows the list as the user types. The
 * search button is enabled only from the position branch or from a city pick.
 */
package com.telrinex.mobifine.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.CustomFilterArrayAdapter;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.city.City;
import com.telrinex.mobifine.night_pharmacy.GetNightPharmacyTask;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;
import com.telrinex.mobifine.rest.ws.address.Address;
import com.sakaroz.CustomAlertDialog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class NightPharmacyActivity extends MobiFineActivity {

	private ToggleButton btn_myPosition;
	private ToggleButton btn_address;
	private Address pharmacyAddressBean;
	private DatabaseHelper dbHelper;
	private WebservicesProxy webservicesProxy;

	private LinearLayout select_address_layout;
	private TextView cityNameHolder;
	private LinearLayout choosePharmacyCity;
	private Button submitPharmacySearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pharmacy_activity);

		// Null on a fresh start, so a new bean is made that defaults to address mode; after a
		// rotation it is the bean retained by the previous instance.
		pharmacyAddressBean = (Address) getLastCustomNonConfigurationInstance();
		if (pharmacyAddressBean == null) {
			pharmacyAddressBean = new Address();
			pharmacyAddressBean.setMyPosition(false);
		}
		// A GetNightPharmacyTask still held in currentTask from before recreation is given the new
		// activity instance.
		if (currentTask != null && currentTask instanceof GetNightPharmacyTask) {
			((GetNightPharmacyTask) currentTask).attach(this);
		}

		webservicesProxy = WebservicesProxySingleton.getInstance(this);

		btn_myPosition = (ToggleButton) findViewById(R.id.btn_myPosition);
		btn_address = (ToggleButton) findViewById(R.id.btn_address);
		select_address_layout = (LinearLayout) findViewById(R.id.select_address_layout);

		cityNameHolder = (TextView) findViewById(R.id.menu_item_description);
		choosePharmacyCity = (LinearLayout) findViewById(R.id.choose_pharmacy_city);
		submitPharmacySearch = (Button) findViewById(R.id.submit_pharmacy_search);
		// Stays disabled until position mode is selected or a city is picked in the dialog.
		submitPharmacySearch.setEnabled(false);

		// create an onclickListener for the two radio button -> btn_myPosition
		btn_myPosition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click has already toggled the button, so forcing it checked keeps position
				// mode selected on repeated clicks instead of turning it off.
				btn_myPosition.setChecked(true);

				// Acts only when switching from address mode: it hides the address row, clears
				// city and street, resets the label to the prompt and marks the bean as position
				// based, which is enough to allow a search.
				if (btn_address.isChecked()) {
					btn_address.setChecked(false);
					btn_myPosition.setChecked(true);
					select_address_layout.setVisibility(View.GONE);

					pharmacyAddressBean.setCity("");
					pharmacyAddressBean.setStreet("");
					cityNameHolder.setText(getResources().getString(R.string.please_choose_a_city));

					pharmacyAddressBean.setMyPosition(true);
					submitPharmacySearch.setEnabled(true);
				}
			}
		});

		// create an onclickListener for the two radio button -> btn_address
		btn_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_myPosition.setChecked(true);
				// Switching to address mode turns position mode off and disables search again
				// until a city is chosen.
				if (btn_myPosition.isChecked()) {
					btn_myPosition.setChecked(false);
					btn_address.setChecked(true);
					pharmacyAddressBean.setMyPosition(false);
					select_address_layout.setVisibility(View.VISIBLE);
					submitPharmacySearch.setEnabled(false);
				}
			}
		});

		choosePharmacyCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Managed dialog: it is built once through onCreateDialog and reused on later
				// calls.
				showDialog(Dialogs.CHOOSE_CITY_DIALOG_ID);
			}
		});

		submitPharmacySearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Only the city dialog is built here; any other id is left to the superclass.
		switch (id) {
		case Dialogs.CHOOSE_CITY_DIALOG_ID:
			CustomAlertDialog citiesListDialog = new CustomAlertDialog(this);
			citiesListDialog.setTitle("Villes");
			citiesListDialog.setCancelable(true);
			// Touching outside does not close it; the back key or the Cancel button does.
			citiesListDialog.setCanceledOnTouchOutside(false);
			citiesListDialog.setView(getCitiesDialogView(id));
			citiesListDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = citiesListDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * TextWatcher class
	 * 
	 */
	private class CitiesSearchTextWatcher implements TextWatcher {
		/**
		 * Adapter whose filter is rerun on every edit of the search field.
		 */
		private CustomFilterArrayAdapter<City> adapter;

		public CitiesSearchTextWatcher(CustomFilterArrayAdapter<City> adapter) {
			this.adapter = adapter;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The whole current text is filtered each time, so typing "Pa" then "Par" runs two
			// filters, the second one against "Par".
			adapter.getFilter().filter(s.toString());
			adapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * Get the cities dialog view.
	 * 
	 * @return the view listing the cities with its filter field
	 */
	private View getCitiesDialogView(int dialogId) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the view is attached only when the dialog sets it as its
		// content.
		LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.filter_list_layout, null, false);

		// Get a reference on the list
		ListView lv = (ListView) dialogView.findViewById(R.id.list_view);

		// Get the data to display
		List<City> listeCities = new ArrayList<City>();
		InputStream istream = null;
		try {
			// Every line of the asset, blank ones included, becomes one City in file order.
			istream = getAssets().open("night_pharmacy_cities.txt");

			DataInputStream in = new DataInputStream(istream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;

			while ((strLine = br.readLine()) != null) {
				listeCities.add(new City(strLine));
			}

			// close the streams
			istream.close();
			in.close();
		} catch (Exception ex) {
			// On any read failure the error is logged and the dialog still opens with the cities
			// read before the failure, possibly none.
			Log.e(getText(R.string.app_name).toString(), ex.getMessage(), ex);
		}

		// Associate the list to the adapter
		final CustomFilterArrayAdapter<City> adapter = new CustomFilterArrayAdapter<City>(this, R.layout.simple_list_item,
				listeCities.toArray(new City[listeCities.size()]));
		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(true);

		lv.setHeaderDividersEnabled(true);
		lv.setFooterDividersEnabled(true);
		lv.setEmptyView(findViewById(android.R.id.empty));

		// This set the listener for the list
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The City is read from the clicked row's tag rather than looked up by position.
				City city = (City) v.getTag();
				// Picking a city stores it in the bean, shows its name in place of the prompt and
				// enables search.
				pharmacyAddressBean.setCity(city.getName());

				cityNameHolder.setText(city.getName());

				submitPharmacySearch.setEnabled(true);
				// dismissDialog with the captured id keeps the managed dialog cached for the next
				// showDialog call.
				dismissDialog(dialogId);
			}
		});

		// This is the filter field for the list
		EditText categoryFilter = (EditText) dialogView.findViewById(R.id.filter_edit_text);
		categoryFilter.setVisibility(View.VISIBLE);
		categoryFilter.addTextChangedListener(new CitiesSearchTextWatcher(adapter));
		return dialogView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Release the database.
		if (dbHelper != null) {
			OpenHelperManager.releaseHelper();
			dbHelper = null;
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Read back through getLastCustomNonConfigurationInstance in onCreate, so a rotation keeps
		// the mode and the chosen city.
		return pharmacyAddressBean;
	}

	/**
	 * DatabaseHelper getter.
	 * 
	 * @return DatabaseHelper
	 */
	private DatabaseHelper getHelper() {
		// The helper is acquired lazily on first use and kept until onDestroy.
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return dbHelper;
	}

}
