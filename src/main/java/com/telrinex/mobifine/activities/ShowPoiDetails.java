/*
 * Shows the details of one POI, picked by index from a POI array passed in the intent, and wires
 * its buttons to PoiContextMenuHelper. Favorite status is read from the favorite DAO at creation.
 * notifyPoiChanged re-reads it after each add or remove and refreshes the button icon, label and
 * header star. Every screen launched from here uses request code 17, and a successful result
 * carrying two addresses starts a route task. The ORMLite helper is fetched lazily through
 * OpenHelperManager and released in onDestroy.
 */
package com.telrinex.mobifine.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.Activities;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.poi.PoiContextMenuHelper;
import com.telrinex.mobifine.poi.PoiDetailsHelper;
import com.telrinex.mobifine.poi.PoiUpdateListener;
import com.telrinex.mobifine.rest.ws.address.Address;
import com.telrinex.mobifine.rest.ws.poi.POI;

/**
 * <code>ShowPoiDetails</code> is the class responsible for displaying the POI
 * details
 */
public class ShowPoiDetails extends MobiFineActivity implements
		PoiUpdateListener {

	// Array containing the POIs.
	private Parcelable[] pois;

	// Current favorite
	private POI favorite;

	// Is the my position selected as a reference.
	private boolean myPositionSelected;

	// Was the navigation mode displayed as proxy object
	private boolean proxyMode;

	// Are we in favorites mode
	private boolean favMode;

	// Is current POI a favorite
	private boolean isFavorite;

	// Selected favorite index
	private int selectedFavoriteIndex;

	// Buttons
	private ImageButton favoriteButton;
	private ImageButton viewCommentsButton;
	private ImageButton addCommentButton;

	private TextView favoriteTxt;
	private TextView viewCommentText;
	private TextView addCommentText;

	private ImageView headerStarImg;

	/**
	 * Passed through unchanged to PoiContextMenuHelper.locate.
	 */
	private boolean hideAugmentedReality = false;
	
	/**
	 * Held from the first getHelper call until onDestroy releases it.
	 */
	private DatabaseHelper dbHelper = null;

	/**
	 * Create an instance of the <code>ShowPoiDetails</code> and pass it the
	 * bundle associated with the POI.
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 * */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_details);

		// Store all of the objects that are loaded in from the parcel
		selectedFavoriteIndex = getIntent().getExtras().getInt("poi_index");
		// The whole array is kept so it can be forwarded to locate. Only the selected element is
		// cast, and an out-of-range poi_index throws here.
		pois = getIntent().getExtras().getParcelableArray("pois");
		favorite = (POI) pois[selectedFavoriteIndex];

		myPositionSelected = getIntent().getExtras().getBoolean(
				"myPositionSelected");
		favMode = getIntent().getExtras().getBoolean("favMode");
		proxyMode = getIntent().getExtras().getBoolean("proxyMode");
		hideAugmentedReality = getIntent().getExtras().getBoolean(
				"hideAugmentedReality");

		// Get the display object
		headerStarImg = (ImageView) findViewById(R.id.poi_list_header_star_img);

		favoriteButton = (ImageButton) findViewById(R.id.poi_favorites_button);
		favoriteTxt = (TextView) findViewById(R.id.poi_favorites_text);

		viewCommentsButton = (ImageButton) findViewById(R.id.poi_view_comments_button);
		viewCommentText = (TextView) findViewById(R.id.poi_view_comments_text);

		addCommentButton = (ImageButton) findViewById(R.id.poi_add_comment_button);
		addCommentText = (TextView) findViewById(R.id.poi_add_comment_text);

		// Is the locate button enabled
		if (getIntent().getExtras().getBoolean("hide_locate_btn")) {
			// Both branches set the state explicitly. A missing hide_locate_btn extra reads as
			// false, leaving locate enabled.
			findViewById(R.id.poi_locate_button).setEnabled(false);
			findViewById(R.id.poi_locate_text).setEnabled(false);
		} else {
			findViewById(R.id.poi_locate_button).setEnabled(true);
			findViewById(R.id.poi_locate_text).setEnabled(true);
		}

		// Check if the POI is already a favorite
		isFavorite = DatabaseHelper.poiExists(this, favorite, getHelper().getFavoriteDao());
		setFavoriteIconAndText(isFavorite);

		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFavorite picks add or remove. The helpers also receive this activity as
				// listener, and the call below re-reads the database rather than toggling the flag
				// locally.
				if (isFavorite) {
					PoiContextMenuHelper.removeFromFavorite(
							ShowPoiDetails.this, favorite, ShowPoiDetails.this);
				} else {
					PoiContextMenuHelper.addToFavorite(ShowPoiDetails.this,
							favorite, ShowPoiDetails.this);
				}
				notifyPoiChanged();
			}
		});

		// Night pharmacies disable both comment controls regardless of isPiRow or the rating
		// count.
		if (favorite.isNightPharmacy()) {

			// Disable comment feature for night pharmacy
			addCommentButton.setEnabled(false);
			addCommentText.setEnabled(false);

			viewCommentsButton.setEnabled(false);
			viewCommentText.setEnabled(false);

		} else {

			// Add comment button
			addCommentButton.setEnabled(favorite.isPiRow());
			addCommentText.setEnabled(favorite.isPiRow());

			// View comments button
			viewCommentsButton.setEnabled(favorite.getAvis() > 0);
			viewCommentText.setEnabled(favorite.getAvis() > 0);
		}

		// Fills the remaining detail fields; it receives the same favorite DAO used for the
		// favorite check.
		PoiDetailsHelper.populatePoiDetails(favorite, this, getHelper().getFavoriteDao());
	}

	/**
	 * Update favorite icon and display state
	 * 
	 * @param fav
	 */
	private void setFavoriteIconAndText(boolean fav) {
		// true shows the remove icon and text with the fav_on star, and false shows the add icon
		// and text with fav_off.
		if (fav) {
			favoriteButton.setImageResource(R.drawable.remove_from_favorites_icon);
			favoriteTxt.setText(R.string.poi_remove_from_favorites);
			// Update header state
			headerStarImg.setImageResource(R.drawable.fav_on);

		} else {
			favoriteButton.setImageResource(R.drawable.add_to_favorites_icon);
			favoriteTxt.setText(R.string.poi_add_to_favorites);
			// Update header state
			headerStarImg.setImageResource(R.drawable.fav_off);
		}
	}

	/**
	 * Called when an activity launched for result returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request code 17 with RESULT_OK is handled, and data is assumed non-null with both
		// address extras present.
		switch (requestCode) {
		case Activities.SHOW_POI_DETAILS_ACTIVITY_CODE:
			switch (resultCode) {
			case Activity.RESULT_OK:
				Bundle bundle = data.getExtras();

				Address address = (Address) bundle.getSerializable("address");
				Address poiAddress = (Address) bundle
						.getSerializable("poiAddress");
				boolean startAdr = bundle.getBoolean("startAdr");
				// startAdr true routes from address to poiAddress; false reverses them so the POI
				// becomes the start.
				if (startAdr) {
					PoiContextMenuHelper.launchRouteTask(this, address,
							poiAddress,
							Activities.SHOW_POI_DETAILS_ACTIVITY_CODE);
				} else {
					PoiContextMenuHelper.launchRouteTask(this, poiAddress,
							address,
							Activities.SHOW_POI_DETAILS_ACTIVITY_CODE);
				}
			}

			break;
		}

		// super receives every result, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Handle "locate" button
	 * 
	 * @param view
	 */
	public void locateButtonHandler(View view) {
		// Passes the full array plus index, so the next screen can locate the same POI.
		PoiContextMenuHelper.locate(this, myPositionSelected, proxyMode,
				favMode, pois, selectedFavoriteIndex,
				Activities.SHOW_POI_DETAILS_ACTIVITY_CODE, hideAugmentedReality);
	}

	/**
	 * Handle "add comment" buttons
	 * 
	 * @param view
	 */
	public void addCommentButtonHandler(View view) {
		PoiContextMenuHelper.addRating(this, favorite,
				Activities.SHOW_POI_DETAILS_ACTIVITY_CODE);
	}

	/**
	 * Handle "go to" and "go from" buttons.
	 */
	public void goToButtonHandler(View view) {
		PoiContextMenuHelper.goTo(this, proxyMode, favMode, myPositionSelected,
				favorite, Activities.SHOW_POI_DETAILS_ACTIVITY_CODE);
	}

	public void goFromButtonHandler(View view) {
		PoiContextMenuHelper.goFrom(this, proxyMode, myPositionSelected,
				favorite, Activities.SHOW_POI_DETAILS_ACTIVITY_CODE);
	}

	public void viewCommentsButtonHandler(View view) {
		PoiContextMenuHelper.viewRatings(this, favorite,
				Activities.SHOW_POI_DETAILS_ACTIVITY_CODE);
	}

	/**
	 * Notification called when poi content has changed (ie: add favorite)
	 */
	@Override
	public void notifyPoiChanged() {
		// Uses a separately created helper, closed at the end, rather than the one managed by
		// getHelper.
		DatabaseHelper helper = new DatabaseHelper(this);
		isFavorite = DatabaseHelper.poiExists(this, favorite, helper.getFavoriteDao());
		setFavoriteIconAndText(isFavorite);
		// Redraws both images so the new favorite state shows at once.
		favoriteButton.invalidate();
		headerStarImg.invalidate();
		helper.close();
	}

	/**
	 * Handle tap on the phone number
	 */
	public void makeCall(View view) {
		// The tapped view must be a TextView, and its displayed text is used as the number to
		// call.
		PoiContextMenuHelper.call(this, ((TextView) view).getText().toString());
	}
	
	/**
	 * Handle tap on the share icon
	 */
	public void share(View view) {
		PoiContextMenuHelper.sharePoi(this, favorite);
	}
	
	/**
	 * Fetches the helper on first use only, so OpenHelperManager is asked once per activity
	 * instance.
	 */
	private DatabaseHelper getHelper() {
	    if (dbHelper == null){
	      dbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
	    }
	    return dbHelper;	    
	  }

	  @Override
	  protected void onDestroy() {
	    super.onDestroy();
	    // Releases only if getHelper was called, keeping one release per acquire. Clearing the
	    // field prevents a second release.
	    if (dbHelper != null){
	      OpenHelperManager.releaseHelper();
	      dbHelper = null;
	    }
	  }

}
