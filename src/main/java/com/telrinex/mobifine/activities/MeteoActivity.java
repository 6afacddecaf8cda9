/*
 * Lets the user ask for weather either at their current position or for a city picked from the
 * local database, then fetches it in the background. Choices are kept in a selection bean that
 * survives configuration changes. A running MeteoTask is reattached to the new instance. MeteoTask
 * shows progress dialog 6 while the web service runs. It then shows dialog 5 when there is no
 * response, an error alert when the result text is non-empty, or ShowMeteoResultActivity
 * otherwise. The database helper is taken on first use and released in onDestroy.
 */
package com.telrinex.mobifine.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.common.SelectFromListActivity;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.meteo.MeteoListAdapter;
import com.telrinex.mobifine.meteo.MeteoSelectionBean;
import com.telrinex.mobifine.rest.ws.WebservicesProxy;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;
import com.telrinex.mobifine.rest.ws.meteo.Yl_MeteoResult;
import com.sakaroz.CustomAlertDialog;

import com.telrinex.mobifine.database.city.City;

public class MeteoActivity extends MobiFineActivity {

	private WebservicesProxy webservicesProxy;

	private MeteoListAdapter adapter;
	private Button submitButton;
	private ViewGroup footer;

	private MeteoSelectionBean selectionBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meteo_menu);

		selectionBean = (MeteoSelectionBean) getLastCustomNonConfigurationInstance();
		// On first launch nothing was retained, so a fresh bean is created.
		if (selectionBean == null) {
			selectionBean = new MeteoSelectionBean();
		}

		if (currentTask != null && currentTask instanceof MeteoTask) {
			((MeteoTask) currentTask).attach(this);
		}

		webservicesProxy = WebservicesProxySingleton.getInstance(this);

		submitButton = (Button) findViewById(R.id.meteo_submit);
		footer = (ViewGroup) findViewById(R.id.footer);
		ListView listView = (ListView) findViewById(R.id.meteo_list_menu);
		// The launching intent must carry extras. A missing "showMyPosition" key reads as false,
		// and the my-position row then does nothing.
		final boolean showMyPosition = getIntent().getExtras().getBoolean("showMyPosition");
		adapter = new MeteoListAdapter(this, selectionBean, showMyPosition);
		listView.setHeaderDividersEnabled(true);
		listView.setFooterDividersEnabled(true);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (position == 0) {
					if (showMyPosition) {
						selectionBean.setMypos(!selectionBean.isMypos());
						adapter.notifyDataSetChanged();

						// Turning my position on always enables submit. Turning it off hides the
						// bar only when the city is the empty string.
						if (selectionBean.isMypos()) {
							showValidationButtonBar(footer);
						} else if ("".equals(selectionBean.getCity())) {
							hideValidationButtonBar(footer);
						}
					}
				} else if (position == 1) {
					// City picking is ignored while my position is selected.
					if (!selectionBean.isMypos()) {
						Intent intent = new Intent(MeteoActivity.this, SelectFromListActivity.class);
						intent.putExtra("choiceType", SelectFromListActivity.SELECT_CITY);
						// Every city is loaded from the database on each tap. choiceType 0 is
						// echoed back so onActivityResult knows the choice is a city.
						intent.putExtra("data", getHelper().getCityDao().queryForAll().toArray(new City[0]));
						intent.putExtra("windowTitle", R.string.choose_city_window_title);
						startActivityForResult(intent, 10);
					}
				}
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentTask = new MeteoTask(MeteoActivity.this).execute();
			}
		});
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return selectionBean;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				int choice = bundle.getInt("choiceType");

				switch (choice) {
				case SelectFromListActivity.SELECT_CITY:
					// The picked city is stored and submit is enabled, even if my position was
					// never chosen.
					selectionBean.setCity(((City) bundle.getParcelable("userChoice")).getName());
					showValidationButtonBar(footer);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		default:
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private DatabaseHelper dbHelper = null;

	/**
	 * The helper is fetched lazily on the first city list request. OpenHelperManager counts users,
	 * so every getHelper needs a matching releaseHelper.
	 */
	private DatabaseHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return dbHelper;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is released only if it was taken, which keeps the count balanced when no city
		// list was ever opened.
		if (dbHelper != null) {
			OpenHelperManager.releaseHelper();
			dbHelper = null;
		}
	}

	/**
	 * Inner class: it reads the outer selectionBean and webservicesProxy and writes the outer
	 * currentTask.
	 */
	private class MeteoTask extends AsyncTask<String, Void, Yl_MeteoResult> {

		/**
		 * This activity hosts the dialogs. attach replaces it after recreation.
		 */
		private Activity context;

		public MeteoTask(Activity context) {
			this.context = context;
		}

		public void attach(Activity context) {
			this.context = context;
		}

		@Override
		protected Yl_MeteoResult doInBackground(String... args) {
			Yl_MeteoResult response = null;
			try {
				if (selectionBean.isMypos()) {
					response = webservicesProxy.getWsMeteo().getMeteoFromMyPos();
				} else {
					response = webservicesProxy.getWsMeteo().getCityMeteo(selectionBean.getCity());
				}
			} catch (Exception e) {
				Log.e(getText(R.string.app_name).toString(), e.getMessage(), e);
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			// This runs on the UI thread before the request starts.
			context.showDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
		}

		@Override
		protected void onPostExecute(Yl_MeteoResult result) {
			// Clearing currentTask first stops a later onCreate from reattaching a finished task.
			currentTask = null;
			// removeDialog discards the progress dialog, so it is rebuilt the next time.
			context.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);

			if (!isCancelled()) {
				if (result == null) {
					context.showDialog(Dialogs.CONNEXION_ERROR_DIALOG_ID);
				} else if (!"".equals(result.getResult())) {
					CustomAlertDialog customDialog = new CustomAlertDialog(context);
					customDialog
							.setTitle(MeteoActivity.this.getResources().getText(R.string.error_title));
					customDialog.setMessage(result.getResult());
					customDialog.setCancelable(false);
					customDialog.setButton(DialogInterface.BUTTON_POSITIVE, MeteoActivity.this.getResources()
							.getText(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					customDialog.show();
				} else {
					Bundle objetbundle = new Bundle();
					objetbundle.putSerializable("meteoResult", result);

					Intent intent = new Intent(context, ShowMeteoResultActivity.class);
					intent.putExtras(objetbundle);
					// Request code 9 has no case in onActivityResult, so its result goes only to
					// the superclass.
					context.startActivityForResult(intent, 9);
				}
			}
		}

		/** A cancelled task skips onPostExecute, so the slot and the progress dialog are released here. */
		@Override
		protected void onCancelled() {
			currentTask = null;
			context.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
		}
	}
}
