/*
 * Shows the favourite POIs passed in the launching intent as a filterable list. Tapping a row
 * stores that POI and its position, then opens a quick-action popup whose choices are passed to
 * PoiContextMenuHelper with ID_REMOVE_FROM_FAVORITES as the request code. Results that come back
 * under that code do one of three things: start a route task, replace an edited POI in place, or
 * reload all favourites from the database through notifyPoiChanged. The click handlers, the result
 * handler and the reload all share pois, the adapter and the selection fields, so pois must stay
 * aligned by index with the list rows. On entry, a currentTask of one of three task types is
 * reattached, and a rating sync starts once the list is built.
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
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.Activities;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.poi.ShowRatingsTask;
import com.telrinex.mobifine.itinerary.GetRouteTask;
import com.telrinex.mobifine.poi.FavoriteListAdapter;
import com.telrinex.mobifine.poi.PoiContextMenuHelper;
import com.telrinex.mobifine.poi.PoiUpdateListener;
import com.telrinex.mobifine.poi.SynchRatingsTask;
import com.telrinex.mobifine.rest.ws.address.Address;
import com.telrinex.mobifine.rest.ws.poi.POI;
import com.sakaroz.CustomAlertDialog;

import java.util.Arrays;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * Vue contenant la liste des POI "favoris"
 */
public class ShowFavoriteListActivity extends MobiFineActivity implements PoiUpdateListener{
    /**
     * Action ids for the quick-action popup, matched in MyQuickAction. ID_REMOVE_FROM_FAVORITES is
     * also the request code handed to the helper and matched in onActivityResult, so changing it
     * affects both.
     */
    private static final int ID_SHOW_DETAILS = 0;
    private static final int ID_CALL = 1;
    private static final int ID_LOCATE = 2;
    private static final int ID_GO_TO = 3;
    private static final int ID_GO_FROM = 4;
	private static final int ID_RATE = 6;
	private static final int ID_SHOW_RATING = 7;
	private static final int ID_REMOVE_FROM_FAVORITES = 8;
	private static final int ID_SHARE = 9;

    /**
     * Favourites indexed by list position. onItemClick casts pois[position] to POI, so every
     * element must be a POI.
     */
    private Parcelable[] pois;
    private FavoriteListAdapter listAdapter;
    private ListView lv;
    private LayoutInflater mInflater;
    /**
     * Read once from the intent and passed unchanged to the details, locate and route helpers.
     */
    private boolean proxyMode;
    private QuickAction mQuickAction;
    private SearchView searchViewWidget;
	/**
	 * Set on every row tap before the popup is shown. The action handler reads these, so they
	 * always describe the row whose popup was opened last.
	 */
	private POI selectedFavorite;
	private int selectedFavoriteIndex;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Reattaching first lets the running task's callbacks reach this new instance. A
    	// currentTask of any other type is left as it is.
    	if (currentTask != null && currentTask instanceof GetRouteTask) {
        	((GetRouteTask) currentTask).attach(this);
        }else if(currentTask != null && currentTask instanceof ShowRatingsTask){
            ((ShowRatingsTask)currentTask).attach(this);
        }else if(currentTask != null && currentTask instanceof SynchRatingsTask){
            ((SynchRatingsTask)currentTask).attach(this);
        }
        Bundle bundle = getIntent().getExtras();
        // getExtras() and the "pois" array are used without null checks, so the launcher must
        // always supply them. An empty array selects the empty layout below.
        pois = bundle.getParcelableArray("pois");
        proxyMode = bundle.getBoolean("proxyMode");
        if (pois.length > 0) {
	        setContentView(R.layout.show_poi_favorite_list_layout);
	        listAdapter = new FavoriteListAdapter(this, pois);
	        lv = (ListView) findViewById(android.R.id.list);
	    	lv.setAdapter(listAdapter);
	    	lv.setTextFilterEnabled(true);
	    	// Action items are built once per creation and reused by every popup. Each tap builds
	    	// a fresh QuickAction and adds only the items that apply to that POI.
	    	final ActionItem showDetailsItem = new ActionItem(ID_SHOW_DETAILS, getResources().getString(R.string.poi_details), getResources().getDrawable(R.drawable.poi_details_icon));
	        final ActionItem callItem = new ActionItem(ID_CALL, getResources().getString(R.string.poi_make_call), getResources().getDrawable(R.drawable.poi_make_call));
	        final ActionItem locateItem = new ActionItem(ID_LOCATE, getResources().getString(R.string.poi_locate), getResources().getDrawable(R.drawable.poi_locate_icon));
	        final ActionItem goToItem = new ActionItem(ID_GO_TO, getResources().getString(R.string.poi_go_to), getResources().getDrawable(R.drawable.poi_go_to_icon));
	        final ActionItem addRatingItem = new ActionItem(ID_RATE, getResources().getString(R.string.poi_add_rating), getResources().getDrawable(R.drawable.ic_rate));
	        final ActionItem viewRatingItem = new ActionItem(ID_SHOW_RATING, getResources().getString(R.string.poi_view_ratings), getResources().getDrawable(R.drawable.ic_ratings));
	        final ActionItem removeFromFavoritesItem = new ActionItem(ID_REMOVE_FROM_FAVORITES, getResources().getString(R.string.poi_remove_from_favorites), getResources().getDrawable(R.drawable.remove_from_favorites_icon));
	        final ActionItem shareItem = new ActionItem(ID_SHARE, getResources().getString(R.string.share), getResources().getDrawable(R.drawable.ic_share));
	    	
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	selectedFavorite = (POI) listAdapter.getPois().get(position);
                	selectedFavoriteIndex = Arrays.asList(pois).indexOf(selectedFavorite);
                	mQuickAction = new QuickAction(ShowFavoriteListActivity.this);
                	mQuickAction.setOnActionItemClickListener(new MyQuickAction());
                	mQuickAction.addActionItem(showDetailsItem);
                	// Call is offered only when the phone number is non-empty. TextUtils.isEmpty
                	// treats null as empty too.
                	if (!TextUtils.isEmpty(selectedFavorite.getTel())) {
                		mQuickAction.addActionItem(callItem);
                	}
                	mQuickAction.addActionItem(locateItem);
                	mQuickAction.addActionItem(goToItem);
                	mQuickAction.addActionItem(shareItem);
                	mQuickAction.addActionItem(removeFromFavoritesItem);
                	// Rating actions appear only when isPiRow() is true. Viewing ratings also
                	// needs getAvis() above zero, so a value of 0 shows only the add-rating entry.
                	if (selectedFavorite.isPiRow()) {
                		mQuickAction.addActionItem(addRatingItem);
                		int ratingCount = selectedFavorite.getAvis();
                		if (ratingCount > 0) {
                			mQuickAction.addActionItem(viewRatingItem);	
                		}
                	}
                	mQuickAction.show(view);
                }
            });
				
	        // Sync runs only when there is at least one favourite. Keeping it in currentTask lets
	        // the progress dialog's cancel and a later recreation reach it.
	        currentTask = new SynchRatingsTask(this, this).execute();
        } else {
        	// With no favourites only the empty view is shown, and lv and listAdapter stay null.
        	mInflater = LayoutInflater.from(this);
        	setContentView(mInflater.inflate(R.layout.empty_view, null));
        }
    }
    /**
     * Routes the tapped action id to the matching helper call, acting on the selection stored by
     * the last row click.
     */
    private class MyQuickAction implements QuickAction.OnActionItemClickListener {
		@Override
		public void onItemClick(QuickAction quickAction, int pos, int actionId) {
			switch (actionId) {
			case ID_SHOW_DETAILS: //VIEW A POI
				PoiContextMenuHelper.poiDetails(ShowFavoriteListActivity.this, false, proxyMode, true, selectedFavoriteIndex, pois, ID_REMOVE_FROM_FAVORITES, false, false);
				break;
			case ID_CALL: //MAKE A CALL
				PoiContextMenuHelper.call(ShowFavoriteListActivity.this, selectedFavorite.getTel());
				break;
			case ID_LOCATE: //LOCATE
				PoiContextMenuHelper.locate(ShowFavoriteListActivity.this, false, proxyMode, true, pois, selectedFavoriteIndex, ID_REMOVE_FROM_FAVORITES, false);
				break;
			case ID_GO_TO: //CALCULATE ROUTE TO SELECTED POI
				PoiContextMenuHelper.goTo(ShowFavoriteListActivity.this, proxyMode, false, false, selectedFavorite, ID_REMOVE_FROM_FAVORITES);
				break;
			case ID_REMOVE_FROM_FAVORITES: //REMOVE FROM FAVORITES
				PoiContextMenuHelper.removeFromFavorite(ShowFavoriteListActivity.this, selectedFavorite, ShowFavoriteListActivity.this);
				break;
			case ID_SHARE:
				PoiContextMenuHelper.sharePoi(ShowFavoriteListActivity.this, selectedFavorite);
				break;
			case ID_GO_FROM://CALCULATE ROUTE FROM SELECTED POI
				PoiContextMenuHelper.goFrom(ShowFavoriteListActivity.this, proxyMode, false, selectedFavorite, ID_REMOVE_FROM_FAVORITES);
			case ID_RATE:
				PoiContextMenuHelper.addRating(ShowFavoriteListActivity.this, selectedFavorite, ID_REMOVE_FROM_FAVORITES);
				break;
			case ID_SHOW_RATING:
				PoiContextMenuHelper.viewRatings(ShowFavoriteListActivity.this, selectedFavorite, ID_REMOVE_FROM_FAVORITES);
				break;
			default:
				break;
			}
		}
	}
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the popup when the activity is destroyed. mQuickAction is null if no row was
		// ever tapped.
		if (mQuickAction != null) {
			mQuickAction.dismiss();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Only the shared request code is handled here, and every result still goes to super
			// afterwards.
			case ID_REMOVE_FROM_FAVORITES:
				 if(resultCode == RESULT_OK){      
		        	 Bundle bundle = data.getExtras();
		        	 Address address = (Address) bundle.getSerializable("address");
		        	 Address poiAddress = (Address) bundle.getSerializable("poiAddress");
		        	 // startAdr sets the route order. When true, address is the start and
		        	 // poiAddress the destination; otherwise the POI is the start.
		        	 if (bundle.getBoolean("startAdr")) {
		        		 PoiContextMenuHelper.launchRouteTask(this, address, poiAddress, ID_REMOVE_FROM_FAVORITES);
		        	 } else {
		        		 PoiContextMenuHelper.launchRouteTask(this, poiAddress, address, ID_REMOVE_FROM_FAVORITES);
		        	 }
		         } else if (resultCode == Activities.RESULT_PI_ROW_UPDATED) { // POI edited
		        	 Bundle bundle = data.getExtras();
		        	 POI updatedFavorite = bundle.getParcelable("piRow");
		        	 for (int i =0;i<pois.length;i++) {
		        		 POI piRow = (POI) pois[i];
		        		 if (piRow.getId() == updatedFavorite.getId()) {
		        			 pois[i] = updatedFavorite;
		        			 listAdapter.notifyDataSetChanged();
		        			 break;
		        		 }
		        	 }
		         } else {
		        	 // Any other result code reloads every favourite from the database, so changes
		        	 // made in the opened screen are picked up.
		        	 notifyPoiChanged();
		         }
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Keeping the ratings task in currentTask lets onCreate reattach it after recreation and lets
	 * dialog 6 cancel it.
	 */
	public void launchShowCommentsTask(POI favorite){
        currentTask = new ShowRatingsTask(this, favorite, ID_REMOVE_FROM_FAVORITES).execute();
    }
    /**
     * Replaces the backing array and the adapter's list with it, so the rows match what clicks read.
     */
    public void updatePois(POI[] pois){
        this.pois = pois;
        if (listAdapter != null) {
        	listAdapter.setPois(pois);
        	listAdapter.notifyDataSetChanged();
        }
    }
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_list_filter_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.menu_search);
	    // The search widget is the action view of the menu_search item in
	    // actionbar_list_filter_menu.
	    searchViewWidget = (SearchView) MenuItemCompat.getActionView(searchItem);
	    searchViewWidget.setQueryHint(getString(R.string.search_hint));
	    searchViewWidget.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
	        
	        @Override
	        public boolean onQueryTextSubmit(String query) {
	        	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        	imm.hideSoftInputFromWindow(searchViewWidget.getWindowToken(), 0);
	            // Returning false in both callbacks leaves the SearchView's default handling in
	            // place.
	            return false;
	        }
	        
	        @Override
	        public boolean onQueryTextChange(String newText) {
	        	// Each text change re-runs the adapter's filter with the full current query. With
	        	// no favourites there is no adapter and nothing to filter.
	        	if (listAdapter != null)
	        		listAdapter.getFilter().filter(newText);
	            return false;
	        }
	    });
		return true;
	}
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
        CustomAlertDialog alertDialog;
        // Dialog ids are 5 for connection error, 0 for quit confirmation and 6 for rating
        // progress; any other id goes to the parent.
        switch(id) {
        case Dialogs.CONNEXION_ERROR_DIALOG_ID: // connection error
        	alertDialog = new CustomAlertDialog(this);
        	dialog = alertDialog;
        	alertDialog.setTitle(getResources().getText(R.string.error_title));
        	alertDialog.setMessage(getResources().getText(R.string.connexion_error));
        	alertDialog.setCancelable(false);
        	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        			dialog.dismiss();
        		}
        	});
        	break;
        case Dialogs.QUIT_DIALOG_ID: // exit application
        	alertDialog = new CustomAlertDialog(this);
        	dialog = alertDialog;
        	alertDialog.setTitle(getResources().getText(R.string.quit_application_dialog_title));
        	alertDialog.setMessage(getResources().getText(R.string.quit_application_message));
        	alertDialog.setCancelable(false);
        	alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        			dialog.cancel();
        		}
        	});
        	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        			// Result code 12 is set on the parent activity when there is one, otherwise on
        			// this activity, before finishing.
        			if (ShowFavoriteListActivity.this.getParent() != null) {
        				ShowFavoriteListActivity.this.getParent().setResult(Activities.RESULT_QUIT);
	       	    		} else {
	       	    			ShowFavoriteListActivity.this.setResult(Activities.RESULT_QUIT);
	       	    		}
        			ShowFavoriteListActivity.this.finish();
        		}
        	});
        	break;
        case Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID: // rating progress
			 ProgressDialog progDialog = new ProgressDialog(this);
			 progDialog.setCancelable(true);
			 progDialog.setCanceledOnTouchOutside(false);
			 // Cancelling the progress dialog cancels a non-null currentTask with interruption,
			 // then removes dialog 6 so the next request builds a fresh one.
			 progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if (currentTask != null) {
						currentTask.cancel(true);	 
						removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
					}
				}
			 });
			 // The dialog is shown before its content view is replaced with the custom progress
			 // layout.
			 progDialog.show();
			 progDialog.setContentView(R.layout.custom_progress_dialog_main);
			 dialog = progDialog;
			 break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
        return dialog;
    }
	@Override
	public void notifyPoiChanged() {
		// Rebuilds the list from the favourites table: it creates a new adapter, derives pois from
		// it, resets the list's adapter and closes the helper at the end.
		DatabaseHelper dbHelper = new DatabaseHelper(ShowFavoriteListActivity.this);
        final List<POI> favorites = dbHelper.getFavoriteDao().queryForAll();
        // An empty table finishes the activity.
        if (favorites.isEmpty()) {
        	finish();
        }
		listAdapter = new FavoriteListAdapter(this, favorites.toArray(new POI[favorites.size()]));
		pois = listAdapter.getPois().toArray(new Parcelable[0]);
        lv.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        dbHelper.close();
	}
}
