/*
 * Shows a list of POIs passed in through the intent extras, filters it live from a search view in
 * the action bar, and opens a QuickAction popup for a tapped row. The popup's items depend on the
 * tapped POI: whether it has a phone number, whether it is already a favorite, and whether it is a
 * rating row. Each choice is handed to PoiContextMenuHelper with request code 8. Results come back
 * in onActivityResult, which either starts a route task or swaps an edited POI into the shared
 * pois array. A row tap sets selectedFavorite and selectedFavoriteIndex, which the popup listener
 * reads later, and the inherited currentTask links the route and ratings tasks to the progress
 * dialog.
 */
package com.telrinex.mobifine.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.Activities;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.poi.ShowRatingsTask;
import com.telrinex.mobifine.itinerary.GetRouteTask;
import com.telrinex.mobifine.poi.PoiContextMenuHelper;
import com.telrinex.mobifine.poi.PoiListAdapter;
import com.telrinex.mobifine.poi.PoiUpdateListener;
import com.telrinex.mobifine.rest.ws.address.Address;
import com.telrinex.mobifine.rest.ws.poi.POI;
import com.sakaroz.CustomAlertDialog;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import java.util.Arrays;
import java.util.Comparator;

import org.osmdroid.util.GeoPoint;

public class ShowPoiListActivity extends MobiFineActivity implements PoiUpdateListener{
	/**
	 * These ids are the actionId values that MyQuickAction switches on, so each must stay
	 * distinct; their numeric order does not matter.
	 */
	private static final int ID_CALL = 1;
	private static final int ID_SHOW_DETAILS = 0;
	private static final int ID_LOCATE = 2;
	private static final int ID_GO_TO = 3;
	private static final int ID_GO_FROM = 4;
	private static final int ID_REMOVE_FROM_FAVORITES = 8;
	private static final int ID_ADD_TO_FAVORITES = 5;
	private static final int ID_RATE = 6;
	private static final int ID_SHOW_RATING = 7;
	private static final int ID_SHARE = 9;
	private QuickAction mQuickAction;
	private POI selectedFavorite;
	/**
	 * Zero-based index into pois, taken from the tapped row's displayed number minus one.
	 */
	private int selectedFavoriteIndex;
	private boolean myPositionSelected;
	/**
	 * Shared with the list adapter and the helper calls; onActivityResult replaces entries in
	 * place so the adapter sees the edited POI.
	 */
	private Parcelable[] pois;
	private PoiListAdapter listAdapter;
	private boolean proxyMode;
	private SearchView searchViewWidget;

	private LayoutInflater mInflater;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Gives a task that is still pending this activity instance so the task can report its
		// progress and result here.
		if ((currentTask != null) && (currentTask instanceof GetRouteTask)) {
			GetRouteTask routeTask= ((GetRouteTask)currentTask);
			routeTask.attach(this);
		} else
			if ((currentTask != null) && (currentTask instanceof ShowRatingsTask)) {
				ShowRatingsTask ratingsTask= ((ShowRatingsTask)currentTask);
				ratingsTask.attach(this);
			}

		// Get params
		Bundle b= getIntent().getExtras();
		// The extras are required; a launching intent without them fails here, because getExtras()
		// returns null.
		myPositionSelected= b.getBoolean("myPositionSelected");
		pois= b.getParcelableArray("pois");
		proxyMode= b.getBoolean("proxyMode");

		// With an empty array only the empty view is shown, and no adapter or click listener is
		// set up.
		if (pois.length>0) {
			setContentView(R.layout.show_poi_favorite_list_layout);

			ListView lv= (ListView)findViewById(android.R.id.list);
			listAdapter= new PoiListAdapter(this, pois);

			if (!TextUtils.isEmpty("")){
				TextView tv = (TextView)LayoutInflater.from(this).inflate(R.layout.simple_list_item, null);
				tv.setText("");
				tv.setTextColor(getResources().getColor(R.color.mtgrey));
				tv.setTextSize(12);
				tv.setTextColor(getResources().getColor(R.color.primary_text_color));
				lv.addHeaderView(tv);

			}

			lv.setAdapter(listAdapter);
			// The filtering itself is driven from the SearchView in onCreateOptionsMenu through
			// the adapter's filter.
			lv.setTextFilterEnabled(true);

			// The action items are built once here and reused by every popup that the click
			// listener creates.
			ActionItem mShowDetailsItem = new ActionItem(ID_SHOW_DETAILS, getResources().getString(R.string.poi_details), getResources().getDrawable(R.drawable.poi_details_icon));
			ActionItem mCallItem = new ActionItem(ID_CALL, getResources().getString(R.string.poi_make_call), getResources().getDrawable(R.drawable.poi_make_call));
			ActionItem mLocateItem = new ActionItem(ID_LOCATE, getResources().getString(R.string.poi_locate), getResources().getDrawable(R.drawable.poi_locate_icon));
			ActionItem mGoToItem = new ActionItem(ID_GO_TO, getResources().getString(R.string.poi_go_to), getResources().getDrawable(R.drawable.poi_go_to_icon));
			ActionItem mAddToFavoritesItem = new ActionItem(ID_ADD_TO_FAVORITES, getResources().getString(R.string.poi_add_to_favorites), getResources().getDrawable(R.drawable.add_to_favorites_icon));
			ActionItem mRateitem= new ActionItem(ID_RATE, getResources().getString(R.string.poi_add_rating), getResources().getDrawable(R.drawable.ic_rate));
			ActionItem mShowRatingItem= new ActionItem(ID_SHOW_RATING, getResources().getString(R.string.poi_view_ratings), getResources().getDrawable(R.drawable.ic_ratings));
			ActionItem mRemoveFromFavoritesItem = new ActionItem(ID_REMOVE_FROM_FAVORITES, getResources().getString(R.string.poi_remove_from_favorites), getResources().getDrawable(R.drawable.remove_from_favorites_icon));
			ActionItem mShareItem= new ActionItem(ID_SHARE, getResources().getString(R.string.share), getResources().getDrawable(R.drawable.ic_share));

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row's poi_menu_item_img TextView holds a one-based number, so the text
					// decides which POI is picked, not the click position. For example, a text of
					// "3" selects pois[2] and index 2.
					TextView selectedMenuIndexIV= (TextView)view.findViewById(R.id.poi_menu_item_img);
					selectedFavorite= (POI)pois[Integer.parseInt(selectedMenuIndexIV.getText().toString())-1];
					selectedFavoriteIndex= (Integer.parseInt(selectedMenuIndexIV.getText().toString()))-1;

					// A new popup is built on each tap so that its items match the POI just
					// selected.
					mQuickAction= new QuickAction(ShowPoiListActivity.this);
					mQuickAction.setOnActionItemClickListener(new MyQuickAction());

					mQuickAction.addActionItem(mShowDetailsItem);
					// The call item appears only when the POI has a non-empty telephone number.
					if (!TextUtils.isEmpty(selectedFavorite.getTel())) {
						mQuickAction.addActionItem(mCallItem);
					}
					mQuickAction.addActionItem(mLocateItem);
					mQuickAction.addActionItem(mGoToItem);
					mQuickAction.addActionItem(mShareItem);

					// The helper opens a database connection just for this lookup and closes it
					// right after, so no connection is held between taps.
					DatabaseHelper databaseHelper= new DatabaseHelper(ShowPoiListActivity.this);

					// If the POI is already stored in the favorites table, the popup offers
					// removal; otherwise it offers adding.
					if (DatabaseHelper.poiExists(ShowPoiListActivity.this, selectedFavorite, databaseHelper.getFavoriteDao())) {
						mQuickAction.addActionItem(mRemoveFromFavoritesItem);
					} else {
						mQuickAction.addActionItem(mAddToFavoritesItem);
					}

					databaseHelper.close();

					// Only rating rows can be rated, and viewing ratings is offered only when
					// getAvis() reports at least one rating.
					if (selectedFavorite.isPiRow()){
						mQuickAction.addActionItem(mRateitem);
						if (selectedFavorite.getAvis() > 0)
							mQuickAction.addActionItem(mShowRatingItem);
					}

					mQuickAction.show(view);
				}
			});
		} else {
			mInflater= LayoutInflater.from(this);
			View v= mInflater.inflate(R.layout.empty_view, null);
			setContentView(v);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater= getMenuInflater();
		inflater.inflate(R.menu.poi_list_menu, menu);

		MenuItem searchItem= menu.findItem(R.id.menu_search);
		// The action view is taken through MenuItemCompat so that the support SearchView is the
		// one whose listener is set below.
		searchViewWidget= (SearchView)MenuItemCompat.getActionView(searchItem);
		searchViewWidget.setQueryHint(getString(R.string.search_hint));
		searchViewWidget.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			public boolean onQueryTextSubmit(String query) {
				// Hide keyboard
				InputMethodManager imm= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				// Only hides the keyboard. Returning false leaves the SearchView's default submit
				// handling in place, and the list has already been filtered as the user typed.
				imm.hideSoftInputFromWindow(searchViewWidget.getWindowToken(), 0);
				return false;
			}

			public boolean onQueryTextChange(String newText) {
				// Filters again on every keystroke; an empty string shows the unfiltered list
				// again. An empty result has no adapter and nothing to filter.
				if (listAdapter != null)
					listAdapter.getFilter().filter(newText);
				return false;
			}
		});
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled= true;
        switch (item.getItemId()) {
	        case R.id.menu_map:
	        	// Go to map activity with pois layer loaded; an empty result has no POI to show
	        	if (pois.length == 0)
	        		break;
	        	POI firstPoi= (POI)pois[0];
	        	Intent intent= new Intent(this, ShowPoiMapActivity.class);
	        	intent.putExtra("position", (Parcelable)new GeoPoint(firstPoi.getLa(), firstPoi.getLo()));
				intent.putExtra("favMode", false);
				intent.putExtra("myPositionSelected", true);
				intent.putExtra("proxyMode", false);
				intent.putExtra("poi_index", -1);
				intent.putExtra("pois", pois);
				startActivity(intent);
				break;
	        case R.id.menu_camera:
	        	// Augmented reality view of the list, nearest first: the camera screen takes the
	        	// last POI's distance as its range, so an empty result opens nothing
	        	if (pois.length == 0)
	        		break;
	        	POI[] sortedPois= Arrays.copyOf(pois, pois.length, POI[].class);
	        	Arrays.sort(sortedPois, new Comparator<POI>() {
	        		public int compare(POI poi1, POI poi2) {
	        			return poi1.getDistance() - poi2.getDistance();
	        		}
	        	});
	        	startActivity(new Intent(this, ShowPoiCameraActivity.class).putExtra("pois", sortedPois));
	        	break;
            default:
            	handled= super.onOptionsItemSelected(item);
        }
        return handled;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismisses an open popup so that its window does not outlive the activity.
		if (mQuickAction!=null){
			mQuickAction.dismiss();
		}

	}

	/**
	 * Routes a popup choice to the matching helper action, using the POI and index stored by the
	 * last row tap.
	 */
	private class MyQuickAction implements QuickAction.OnActionItemClickListener{
		public void onItemClick(QuickAction source, int pos, int actionId) {
			switch (actionId) {
			case ID_SHOW_DETAILS:
				// The 8 passed to the helpers is the request code that onActivityResult matches
				// when a result comes back.
				PoiContextMenuHelper.poiDetails(ShowPoiListActivity.this, myPositionSelected, proxyMode, false, selectedFavoriteIndex, pois, Activities.SHOW_POI_LIST_ACTIVITY_CODE, false, false);
				break;
			case ID_REMOVE_FROM_FAVORITES:
				PoiContextMenuHelper.removeFromFavorite(ShowPoiListActivity.this, selectedFavorite, ShowPoiListActivity.this);
				break;
			case ID_LOCATE:
				PoiContextMenuHelper.locate(ShowPoiListActivity.this, myPositionSelected, proxyMode, false, pois, selectedFavoriteIndex, Activities.SHOW_POI_LIST_ACTIVITY_CODE, false);
				break;
			case ID_ADD_TO_FAVORITES:
				PoiContextMenuHelper.addToFavorite(ShowPoiListActivity.this, selectedFavorite, ShowPoiListActivity.this);
				break;
			case ID_CALL:
				PoiContextMenuHelper.call(ShowPoiListActivity.this, selectedFavorite.getTel());
				break;
			case ID_RATE:
				PoiContextMenuHelper.addRating(ShowPoiListActivity.this, selectedFavorite, Activities.SHOW_POI_LIST_ACTIVITY_CODE);
				break;
			case ID_SHOW_RATING:
				PoiContextMenuHelper.viewRatings(ShowPoiListActivity.this, selectedFavorite, Activities.SHOW_POI_LIST_ACTIVITY_CODE);
				break;
			case ID_GO_TO:
				PoiContextMenuHelper.goTo(ShowPoiListActivity.this, proxyMode, false, myPositionSelected, selectedFavorite, Activities.SHOW_POI_LIST_ACTIVITY_CODE);
				break;
			case ID_GO_FROM:
				PoiContextMenuHelper.goFrom(ShowPoiListActivity.this, proxyMode, myPositionSelected, selectedFavorite, Activities.SHOW_POI_LIST_ACTIVITY_CODE);
				break;
			case ID_SHARE:
				PoiContextMenuHelper.sharePoi(ShowPoiListActivity.this, selectedFavorite);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 8 covers the results of both address searches and rating edits; the two are
		// told apart by resultCode.
		case Activities.SHOW_POI_LIST_ACTIVITY_CODE:
			if (resultCode==RESULT_OK){
				Bundle b= data.getExtras();
				Address address= (Address)b.getSerializable("address");
				Address poiAddress= (Address)b.getSerializable("poiAddress");
				// startAdr decides whether the address found by the search becomes the start or
				// the end of the route.
				boolean itinStartAdr= b.getBoolean("startAdr");
				if (itinStartAdr){ // Calculate itinerary between AddressSearchActivity address and current selected poi
					PoiContextMenuHelper.launchRouteTask(this, address, poiAddress, Activities.SHOW_POI_LIST_ACTIVITY_CODE);
				} else { // Calculate itinerary between current selected poi and AddressSearchActivity address
					PoiContextMenuHelper.launchRouteTask(this, poiAddress, address, Activities.SHOW_POI_LIST_ACTIVITY_CODE);
				}
			} else if (resultCode==Activities.RESULT_PI_ROW_UPDATED){ // Poi ratings edited
				Bundle b= data.getExtras();
				POI updatedPoi= b.getParcelable("piRow");
				// Matches the edited POI by id, replaces it and refreshes the list, stopping at
				// the first match. If no POI has that id, the list is left unchanged.
				for (int i = 0; i < pois.length; i++) {
					POI poi= (POI)pois[i];
					if (poi.getId()==updatedPoi.getId()){ // Modified poi
						pois[i]= updatedPoi;
						
						listAdapter.notifyDataSetChanged();
						
						break;
					}
				}
			}
			break;
		}
		// The superclass is always called, including for request codes this switch does not
		// handle.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void launchShowCommentsTask(POI selectedPoi) {
		// The task is kept in currentTask so that the progress dialog can cancel it and a
		// recreated activity can reattach it in onCreate.
		currentTask= new ShowRatingsTask(this, selectedPoi, Activities.SHOW_POI_LIST_ACTIVITY_CODE).execute();
	}

	public void updatePois(POI[] newPois) {
		// The adapter shows the new array too, so the rows match the POIs that clicks read.
		pois= newPois;
		if (listAdapter!=null) {
			listAdapter.setPois(newPois);
			listAdapter.notifyDataSetChanged();
		}
	}
	
	//#########################  DIALOGS  #################################
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		CustomAlertDialog alertDialog;
		switch (id) {
		// Dialog 0 asks for confirmation before quitting. "Yes" sets result 12 and finishes; "No"
		// only cancels the dialog.
		case Dialogs.QUIT_DIALOG_ID:
			alertDialog= new CustomAlertDialog(this);
			dialog= alertDialog;
			alertDialog.setTitle(getResources().getText(R.string.quit_application_dialog_title));
			alertDialog.setMessage(getResources().getText(R.string.quit_application_message));
			alertDialog.setCancelable(false);
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// When the activity runs inside a parent activity, result 12 is set on the
					// parent so that it reaches the parent's caller.
					if (getParent() != null)
						getParent().setResult(Activities.RESULT_QUIT);
					else
						setResult(Activities.RESULT_QUIT);
					finish();
				}
			});
			break;
		// Dialog 5 reports a connection error; it cannot be cancelled by the back key and is
		// closed only with OK.
		case Dialogs.CONNEXION_ERROR_DIALOG_ID:
			alertDialog= new CustomAlertDialog(this);
			dialog= alertDialog;

			alertDialog.setTitle(getResources().getText(R.string.error_title));
			alertDialog.setMessage(getResources().getText(R.string.connexion_error));
			alertDialog.setCancelable(false);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			break;			
		case Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID:
			// The back key can cancel this dialog, but a touch outside cannot; cancelling stops
			// the current task as well.
			ProgressDialog pDialog= new ProgressDialog(this);
			pDialog.setCancelable(true);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialogInterface) {
					if (currentTask!=null) {
						currentTask.cancel(true);
						// The dialog is removed rather than just dismissed, so the next time
						// dialog 6 is requested a fresh one is built through this method.
						removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
					}
				}
			});
			pDialog.show();
			// The content is set after show(), which replaces the standard progress layout with
			// the custom one.
			pDialog.setContentView(R.layout.custom_progress_dialog_main);
			dialog= pDialog;
			break;
		default:
			dialog= super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void notifyPoiChanged() {
		
	}
}
