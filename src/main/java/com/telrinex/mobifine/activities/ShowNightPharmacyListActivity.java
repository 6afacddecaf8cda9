/*
 * Shows a list of night pharmacies passed in through the launching intent and lets the user act on
 * each one through a QuickAction popup: details, call, locate, route, share and favorites. A row
 * click stores the chosen POI and its index in fields, and MyQuickAction reads those fields when
 * an action is picked. Routes, details and ratings are started with request code 8, so their
 * results come back through onActivityResult. The options menu opens either a map of all the POIs
 * or a managed city picker dialog. Picking a city starts a GetNightPharmacyTask, and that task and
 * the other tasks are kept in currentTask so that the cancelable progress dialog can stop them.
 */
package com.telrinex.mobifine.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.Activities;
import com.telrinex.mobifine.common.CustomFilterArrayAdapter;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.city.City;
import com.telrinex.mobifine.database.poi.ShowRatingsTask;
import com.telrinex.mobifine.itinerary.GetRouteTask;
import com.telrinex.mobifine.night_pharmacy.GetNightPharmacyTask;
import com.telrinex.mobifine.night_pharmacy.PharmacyPoiListAdapter;
import com.telrinex.mobifine.poi.PoiContextMenuHelper;
import com.telrinex.mobifine.poi.PoiUpdateListener;
import com.telrinex.mobifine.rest.ws.address.Address;
import com.telrinex.mobifine.rest.ws.address.AddressType;
import com.telrinex.mobifine.rest.ws.map.LocAdress;
import com.telrinex.mobifine.rest.ws.poi.POI;
import com.sakaroz.CustomAlertDialog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.osmdroid.util.GeoPoint;

/**
 * Listens for POI changes from the favorite add and remove helpers, which are passed this activity
 * as their listener.
 */
public class ShowNightPharmacyListActivity extends MobiFineActivity implements PoiUpdateListener {

	/**
	 * Action IDs given to the ActionItems built in onCreate and matched again in MyQuickAction;
	 * they only need to be distinct from each other.
	 */
	private static final int ID_SHOW_DETAILS = 0;
	private static final int ID_CALL = 1;
	private static final int ID_LOCATE = 2;
	private static final int ID_GO_TO = 3;
	private static final int ID_GO_FROM = 4;
	private static final int ID_ADD_TO_FAVORITES = 5;
	private static final int ID_REMOVE_FROM_FAVORITES = 8;
	private static final int ID_SHARE = 9;

	/** My position was selected */
	private boolean myPositionSelected;

	/** POIs */
	private Parcelable[] pois;

	/** Proxy mode */
	private boolean proxyMode;

	/** SearchView widget. */
	private SearchView searchViewWidget;

	/**
	 * Built in onCreate over the pois array, and told to redraw when an entry of that array is
	 * replaced in onActivityResult.
	 */
	private PharmacyPoiListAdapter listAdapter;

	/** Selected favorite. */
	private POI selectedFavorite;

	/** Selected favorite index. */
	private int selectedFavoriteIndex;

	/** QuickAction. */
	private QuickAction mQuickAction;

	/**
	 * Set only on the empty-result path of onCreate.
	 */
	private LayoutInflater mInflater;

	/**
	 * The city label and the divider below are hidden by default and are made visible only when
	 * the intent carries a city name.
	 */
	private TextView currentCityName;

	private View currentCityContainer;

	private View layoutsDivider;

	/**
	 * @see MobiFineActivity#onCreate(Bundle)
	 * */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// If currentTask already holds a route or ratings task, it is handed this instance so that
		// the task reports its result to the current activity.
		super.onCreate(savedInstanceState);
		if (currentTask != null && currentTask instanceof GetRouteTask) {
			((GetRouteTask) currentTask).attach(this);
		} else if (currentTask != null && currentTask instanceof ShowRatingsTask) {
			((ShowRatingsTask) currentTask).attach(this);
		}

		// The intent must carry extras with a "pois" array; the booleans default to false when
		// they are absent.
		final Bundle bundle = getIntent().getExtras();
		myPositionSelected = bundle.getBoolean("myPositionSelected");
		pois = bundle.getParcelableArray("pois");
		proxyMode = bundle.getBoolean("proxyMode");

		// A non-empty array gets the list layout with its popup actions, while an empty one only
		// gets the empty view, so none of the list fields are set.
		if (pois.length > 0) {
			setContentView(R.layout.show_night_pharmacy_list_layout);
			currentCityContainer = findViewById(R.id.currentCityContainer);
			layoutsDivider = findViewById(R.id.layoutsDivider);
			currentCityName = (TextView) findViewById(R.id.currentCityName);
			final String cityName = bundle.getString("cityName");
			if (cityName != null) {
				currentCityName.setText(bundle.getString("cityName"));
				currentCityContainer.setVisibility(View.VISIBLE);
				layoutsDivider.setVisibility(View.VISIBLE);
			}
			final ListView lv = (ListView) findViewById(android.R.id.list);
			listAdapter = new PharmacyPoiListAdapter(this, pois);

			// The header row below is added only for a non-empty query, and this query is always
			// empty.
			final String searchQuery = "";

			if (!TextUtils.isEmpty(searchQuery)) {

				final TextView simpleListItem = (TextView) LayoutInflater.from(this).inflate(R.layout.simple_list_item, null);
				simpleListItem.setText(searchQuery);
				simpleListItem.setTextColor(getResources().getColor(R.color.mtgrey));
				simpleListItem.setTextSize(12);
				simpleListItem.setTextColor(getResources().getColor(R.color.primary_text_color));

				lv.addHeaderView(simpleListItem);
			}

			lv.setAdapter(listAdapter);
			lv.setTextFilterEnabled(true);
			// The items are created once and reused by every popup built in the click listener,
			// which picks a subset of them on each click.
			ActionItem showDetailsItem = new ActionItem(ID_SHOW_DETAILS, getResources().getString(R.string.poi_details), getResources().getDrawable(R.drawable.poi_details_icon));
			ActionItem callItem = new ActionItem(ID_CALL, getResources().getString(R.string.poi_make_call), getResources().getDrawable(R.drawable.poi_make_call));
			ActionItem locateItem = new ActionItem(ID_LOCATE, getResources().getString(R.string.poi_locate), getResources().getDrawable(R.drawable.poi_locate_icon));
			ActionItem goToItem = new ActionItem(ID_GO_TO, getResources().getString(R.string.poi_go_to), getResources().getDrawable(R.drawable.poi_go_to_icon));

			ActionItem addToFavoritesItem = new ActionItem(ID_ADD_TO_FAVORITES, getResources().getString(R.string.poi_add_to_favorites), getResources().getDrawable(R.drawable.add_to_favorites_icon));
			ActionItem removeFromFavoritesItem = new ActionItem(ID_REMOVE_FROM_FAVORITES, getResources().getString(R.string.poi_remove_from_favorites), getResources().getDrawable(R.drawable.remove_from_favorites_icon));

			ActionItem shareItem = new ActionItem(ID_SHARE, getResources().getString(R.string.share), getResources().getDrawable(R.drawable.ic_share));

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					// The row's poi_menu_item_img text holds the 1-based number of the POI; for
					// example, the text "3" selects pois[2]. Text that is not a number would throw
					// here.
					final TextView textView = (TextView) view.findViewById(R.id.poi_menu_item_img);

					selectedFavorite = (POI) pois[Integer.parseInt(textView.getText().toString()) - 1];
					selectedFavoriteIndex = Integer.parseInt(textView.getText().toString()) - 1;

					// A new popup is built on each click, so its items always match the POI just
					// tapped.
					mQuickAction = new QuickAction(ShowNightPharmacyListActivity.this);
					mQuickAction.setOnActionItemClickListener(new MyQuickAction());
					mQuickAction.addActionItem(showDetailsItem);

					// The call action is offered only when the POI has a phone number.
					if (!TextUtils.isEmpty(selectedFavorite.getTel())) {
						mQuickAction.addActionItem(callItem);
					}

					mQuickAction.addActionItem(locateItem);
					mQuickAction.addActionItem(goToItem);
					mQuickAction.addActionItem(shareItem);

					// Exactly one of the add and remove favorite actions is shown, depending on
					// whether the POI is already in the favorites table. The helper is closed
					// right after that check.
					final DatabaseHelper helper = new DatabaseHelper(ShowNightPharmacyListActivity.this);

					if (DatabaseHelper.poiExists(ShowNightPharmacyListActivity.this, selectedFavorite, helper.getFavoriteDao())) {
						mQuickAction.addActionItem(removeFromFavoritesItem);
					} else {
						mQuickAction.addActionItem(addToFavoritesItem);
					}
					helper.close();
					mQuickAction.show(view);
				}
			});
		} else {
			// The inflater is kept in a field only on this path.
			mInflater = LayoutInflater.from(this);
			setContentView(mInflater.inflate(R.layout.empty_view, null));
		}

	}

	/**
	 * @see Activity#onDestroy()
	 * */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the popup so that it does not stay on screen after the activity that showed it
		// is gone.
		if (mQuickAction != null) {
			mQuickAction.dismiss();
		}
	}

	/**
	 * @see Activity#onActivityResult(int, int, Intent)
	 * */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
			// Results for request code 8 come from the detail, route and ratings screens launched
			// by this activity.
			case 8:
				if (resultCode == RESULT_OK) {
					final Bundle bundle = data.getExtras();
					final Address address = (Address) bundle.getSerializable("address");
					final Address poiAddress = (Address) bundle.getSerializable("poiAddress");

					// startAdr tells which end the chosen address is. When it is true, that
					// address is the start and the POI's address is the destination; otherwise the
					// roles are swapped.
					if (bundle.getBoolean("startAdr")) {
						PoiContextMenuHelper.launchRouteTask(this, address, poiAddress, 8);
					} else {
						PoiContextMenuHelper.launchRouteTask(this, poiAddress, address, 8);
					}
				} else if (resultCode == Activities.RESULT_PI_ROW_UPDATED) {
					final POI updatedFavorite = data.getExtras().getParcelable("piRow");
					for (int i = 0; i < pois.length; i++) {
						final POI piRow = (POI) pois[i];
						if (piRow.getId() == updatedFavorite.getId()) {
							pois[i] = updatedFavorite;
							listAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
				break;

			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Launches the show comments task.
	 * 
	 * @param favorite
	 */
	public void launchShowCommentsTask(final POI favorite) {
		// Keeping the running task in currentTask lets onCreate reattach it and lets the progress
		// dialog cancel it.
		currentTask = new ShowRatingsTask(this, favorite, 8).execute();
	}

	/**
	 * Replaces the displayed POIs.
	 * */
	public void updatePois(final POI[] pois) {
		// Swaps the array that later clicks, menus and results read from, and the list's rows with
		// it.
		this.pois = pois;
		if (listAdapter != null) {
			listAdapter.setPois(pois);
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * @see Activity#onCreateOptionsMenu(Menu)
	 * */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pharmacy_list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * @see Activity#onOptionsItemSelected(MenuItem)
	 * */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean res;
		switch (item.getItemId()) {
			case R.id.menu_map:
				// Centers the map on the first POI and passes the whole array with poi_index -1.
				// An empty list has no POI to center on, so nothing is opened.
				if (pois.length == 0) {
					res = true;
					break;
				}
				final POI poi = (POI) pois[0];
				final Intent intent = new Intent(this, ShowPoiMapActivity.class);
				intent.putExtra("position", (Parcelable) new GeoPoint(poi.getLa(), poi.getLo()));
				intent.putExtra("favMode", false);
				intent.putExtra("myPositionSelected", true);
				intent.putExtra("proxyMode", false);
				intent.putExtra("poi_index", -1);
				intent.putExtra("pois", pois);
				intent.putExtra("hideAugmentedReality", true);

				startActivity(intent);
				res = true;
				break;
			case R.id.selectCity:
				// Managed dialog 38 is the city picker. It is built once in onCreateDialog and
				// reused by later calls, until it is removed.
				showDialog(Dialogs.CHOOSE_CITY_DIALOG_ID);
				res = true;
				break;
			default:
				res = super.onOptionsItemSelected(item);
				break;
		}
		return res;
	}

	/**
	 * @see Activity#onCreateDialog(int)
	 **/
	@Override
	protected Dialog onCreateDialog(final int id) {
		final Dialog dialog;
		final ProgressDialog progressDialog;
		final CustomAlertDialog alertDialog;

		switch (id) {
			case Dialogs.QUIT_DIALOG_ID:
				alertDialog = new CustomAlertDialog(this);
				dialog = alertDialog;
				alertDialog.setTitle(getResources().getText(R.string.quit_application_dialog_title));

				alertDialog.setMessage(getResources().getText(R.string.quit_application_message));
				alertDialog.setCancelable(false);

				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.cancel();
					}
				});

				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// When the activity runs inside a parent activity, result 12 is set on the
						// parent, because that is the activity whose result reaches its caller.
						if (getParent() != null) {
							getParent().setResult(Activities.RESULT_QUIT);
						} else {
							setResult(Activities.RESULT_QUIT);
						}
						finish();
					}
				});

				break;

			case Dialogs.CONNEXION_ERROR_DIALOG_ID:
				alertDialog = new CustomAlertDialog(this);
				dialog = alertDialog;
				alertDialog.setTitle(getResources().getText(R.string.error_title));
				alertDialog.setMessage(getResources().getText(R.string.connexion_error));

				alertDialog.setCancelable(false);

				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				});
				break;
			case Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID:
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				// Cancelling by back press stops the running task and removes the dialog, so that
				// a new one is built the next time it is shown.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(final DialogInterface dialogInterface) {
						if (currentTask != null) {
							currentTask.cancel(true);
							removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
						}
					}
				});

				progressDialog.show();
				progressDialog.setContentView(R.layout.custom_progress_dialog_main);

				dialog = progressDialog;

				break;

			case Dialogs.CHOOSE_CITY_DIALOG_ID:
				final CustomAlertDialog dlg = new CustomAlertDialog(this);
				dialog = dlg;
				dlg.setTitle("Villes");
				dlg.setCancelable(true);
				dlg.setCanceledOnTouchOutside(false);
				// The city list view is built once, when the managed dialog is first created, so
				// the asset file is read only at that point.
				dlg.setView(getCitiesDialogView(Dialogs.CHOOSE_CITY_DIALOG_ID));
				dlg.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Builds the city picker body: a filterable list of the cities read from an asset file, one
	 * City per line. A tap on a city searches night pharmacies around that city and then closes
	 * the dialog given by dialogId.
	 */
	private View getCitiesDialogView(final int dialogId) {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.filter_list_layout, null, false);
		final ListView lv = (ListView) dialogView.findViewById(R.id.list_view);
		City city;
		final List<City> cities = new ArrayList<>();
		InputStream is = null;
		DataInputStream in = null;
		try {
			is = getAssets().open("night_pharmacy_cities.txt");

			in = new DataInputStream(is);
			final BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			// Read File Line By Line
			while ((strLine = br.readLine()) != null) {
				// Each raw line is handed to the City constructor unchanged.
				city = new City(strLine);
				cities.add(city);
			}

			// Close the input stream
			is.close();
			in.close();
		} catch (final Exception e) {// Catch exception if any
			// On any read error, the error is logged and the list shows whatever cities were read
			// before it, which may be none.
			Log.e(getText(R.string.app_name).toString(), e.getMessage(), e);
		}

		final CustomFilterArrayAdapter<City> adapter = new CustomFilterArrayAdapter<City>(this, R.layout.simple_list_item, cities.toArray(new City[cities.size()]));
		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(true);
		lv.setHeaderDividersEnabled(true);
		lv.setFooterDividersEnabled(true);

		lv.setEmptyView(findViewById(android.R.id.empty));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

				// The City is read from the tag on the row view, not from the adapter position.
				final City city = (City) view.getTag();
				final LocAdress address = new LocAdress();
				address.setType(AddressType.LatLong);
				address.setLa(city.getLatitude());
				address.setLo(city.getLongitude());
				address.setName(city.getName());
				// The new search replaces currentTask, so the progress dialog's cancel handler can
				// reach it.
				currentTask = new GetNightPharmacyTask(ShowNightPharmacyListActivity.this, address, true).execute();

				// dismissDialog keeps the managed dialog cached, so reopening it shows the same
				// list without reading the file again.
				dismissDialog(dialogId);
			}
		});

		final EditText categoryFilter = (EditText) dialogView.findViewById(R.id.filter_edit_text);
		categoryFilter.setVisibility(View.VISIBLE);
		categoryFilter.addTextChangedListener(new CitiesSearchTextWatcher(adapter));
		return dialogView;
	}

	/** Quick Action **/
	private class MyQuickAction implements QuickAction.OnActionItemClickListener {

		/**
		 * Acts on the POI stored by the last row click. The helpers are given request code 8 so
		 * that their results come back through the matching case in onActivityResult.
		 */
		@Override
		public void onItemClick(final QuickAction quickAction, final int pos, final int actionId) {
			switch (actionId) {
				case ID_SHOW_DETAILS:
					PoiContextMenuHelper.poiDetails(ShowNightPharmacyListActivity.this, myPositionSelected, proxyMode, false, selectedFavoriteIndex, pois, 8, false, true);
					break;
				case ID_CALL:
					PoiContextMenuHelper.call(ShowNightPharmacyListActivity.this, selectedFavorite.getTel());
					break;
				case ID_LOCATE:
					PoiContextMenuHelper.locate(ShowNightPharmacyListActivity.this, myPositionSelected, proxyMode, false, pois, selectedFavoriteIndex, 8, true);
					break;
				case ID_GO_TO:
					PoiContextMenuHelper.goTo(ShowNightPharmacyListActivity.this, proxyMode, false, myPositionSelected, selectedFavorite, 8);
					break;
				case ID_GO_FROM:
					PoiContextMenuHelper.goFrom(ShowNightPharmacyListActivity.this, proxyMode, myPositionSelected, selectedFavorite, 8);
					break;
				case ID_ADD_TO_FAVORITES:
					PoiContextMenuHelper.addToFavorite(ShowNightPharmacyListActivity.this, selectedFavorite, ShowNightPharmacyListActivity.this);
					break;
				case ID_REMOVE_FROM_FAVORITES:
					PoiContextMenuHelper.removeFromFavorite(ShowNightPharmacyListActivity.this, selectedFavorite, ShowNightPharmacyListActivity.this);
					break;

				case ID_SHARE:
					PoiContextMenuHelper.sharePoi(ShowNightPharmacyListActivity.this, selectedFavorite);
					break;
				default:

					break;
			}
		}

	}

	@Override
	public void notifyPoiChanged() {

	}

	/**
	 * Narrows the city list to the text typed in the filter box.
	 */
	private class CitiesSearchTextWatcher implements TextWatcher {

		private CustomFilterArrayAdapter<City> adapter;

		public CitiesSearchTextWatcher(final CustomFilterArrayAdapter<City> adapter) {
			this.adapter = adapter;
		}

		@Override
		public void afterTextChanged(final Editable s) {
			// Only the final text after each edit is used; the before and on callbacks do nothing.
			adapter.getFilter().filter(s.toString());
			adapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {

		}

		@Override
		public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {

		}
	}

}
