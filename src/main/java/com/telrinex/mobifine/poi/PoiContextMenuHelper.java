/*
 * Static actions behind a POI context menu: each takes the calling Activity and a POI, or a
 * Parcelable array holding it, and starts another screen with startActivityForResult, runs a route
 * calculation, edits the favorites table, or fires a system call or share intent. Route requests
 * from goTo and goFrom end in the same choice as launchRouteTask: if the itinerary parameters use
 * default settings, a GetRouteTask runs at once and is kept in MobiFineActivity.currentTask;
 * otherwise SettingsActivity opens with the prepared ItinerarySelectionBean and a flag asking it
 * to compute the route. The helper keeps no state of its own: results come back to the caller's
 * onActivityResult under the request codes it passes in, and favorites changes are reported
 * through PoiUpdateListener.
 */
package com.telrinex.mobifine.poi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.ChooseAddressActivity;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.activities.POIAddReviewActivity;
import com.telrinex.mobifine.activities.SettingsActivity;
import com.telrinex.mobifine.activities.ShowPoiDetails;
import com.telrinex.mobifine.activities.ShowPoiMapActivity;
import com.telrinex.mobifine.common.LocalizationHelper;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.poi.PoiCommentsHelper;
import com.telrinex.mobifine.itinerary.GetRouteTask;
import com.telrinex.mobifine.itinerary.ItinerarySelectionBean;
import com.telrinex.mobifine.rest.ws.address.Address;
import com.telrinex.mobifine.rest.ws.map.LocAdress;
import com.telrinex.mobifine.rest.ws.poi.POI;
import com.sakaroz.CustomAlertDialog;

import org.osmdroid.util.GeoPoint;

public class PoiContextMenuHelper {

	/**
	 * Plans a route that ends at the POI. Without a known own position, the user must pick the
	 * start: ChooseAddressActivity gets startAdr=true, an empty address to fill and the POI as
	 * poiAddress. With a position, the route from it to the POI is prepared directly. The settings
	 * branch reuses CHOOSE_ADDRESS_ACTIVITY as its request code, so the caller receives both
	 * screens' results under one code.
	 */
	public static void goTo(Activity activity, boolean proxyMode,
			boolean favMode, boolean myPositionSelected, POI selectedFavorite,
			int CHOOSE_ADDRESS_ACTIVITY) {
		if (!myPositionSelected) {
			Intent chooseAdr = new Intent(activity, ChooseAddressActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("showMyPosition", true);
			bundle.putBoolean("startAdr", true);
			bundle.putSerializable("address", new Address());
			bundle.putSerializable(
					"poiAddress",
					new Address(selectedFavorite.getLa(), selectedFavorite
							.getLo(), 1));
			chooseAdr.putExtras(bundle);
			activity.startActivityForResult(chooseAdr,
					CHOOSE_ADDRESS_ACTIVITY);
		} else {
			LocAdress myPositionAddress = LocalizationHelper
					.buildMyPositionAddress(activity);
			LocAdress poiAddress = new LocAdress(selectedFavorite.getLa(),
					selectedFavorite.getLo(), 1);
			ItinerarySelectionBean itiSelectBean = new ItinerarySelectionBean(
					activity, myPositionAddress, poiAddress);

			// Same default-settings check as launchRouteTask, applied here to LocAdress values
			// built directly rather than converted from Address.
			if (itiSelectBean.getItineraryParameters().isUseDefaultSettings()) {
				MobiFineActivity.currentTask = new GetRouteTask(activity,
						itiSelectBean).execute();
			} else {
				Intent settingsIntent = new Intent(activity,
						SettingsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("launch_route_calculation", true);
				bundle.putSerializable("iti_selection_bean", itiSelectBean);
				settingsIntent.putExtras(bundle);
				activity.startActivityForResult(settingsIntent,
						CHOOSE_ADDRESS_ACTIVITY);
			}
		}
	}

	/**
	 * Plans a route that starts at the POI, the mirror of goTo. Only when proxy mode is off and
	 * the own position is known does it route straight from the POI to that position. In every
	 * other case ChooseAddressActivity opens with startAdr=false and the arrival title, so the
	 * user picks the destination.
	 */
	public static void goFrom(Activity activity, boolean proxyMode,
			boolean myPositionSelected, POI selectedFavorite,
			int CHOOSE_ADDRESS_ACTIVITY) {
		if (!proxyMode && myPositionSelected) {
			Address startAdr = new Address(selectedFavorite.getLa(),
					selectedFavorite.getLo(), 1);
			Address endAdr = new Address(
					LocalizationHelper.buildMyPositionAddress(activity));
			launchRouteTask(activity, startAdr, endAdr,
					CHOOSE_ADDRESS_ACTIVITY);
		} else {
			Intent chooseAdr = new Intent(activity, ChooseAddressActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("showMyPosition", true);
			bundle.putBoolean("startAdr", false);
			bundle.putSerializable("address", new Address());
			bundle.putSerializable(
					"poiAddress",
					new Address(selectedFavorite.getLa(), selectedFavorite
							.getLo(), 1));
			bundle.putInt("windowTitle", R.string.arrival);
			chooseAdr.putExtras(bundle);
			activity.startActivityForResult(chooseAdr,
					CHOOSE_ADDRESS_ACTIVITY);
		}
	}

	/**
	 * position must be a valid index into parcelables and must point at a POI, or the cast fails.
	 * The whole array is passed on so the map can show every POI, with poi_index marking the
	 * selected one.
	 */
	public static void locate(Activity activity, boolean myPositionSelected,
			boolean proxyMode, boolean favMode, Parcelable[] parcelables,
			int position, int SHOW_POI_MAP_ACTIVITY, boolean hideAugmentedReality) {
		POI selectedFavorite = (POI) parcelables[position];
		Intent showMap = new Intent(activity, ShowPoiMapActivity.class);
		// The cast selects the Parcelable overload of putExtra, so the map receives the POI's
		// latitude and longitude as a GeoPoint under the position extra.
		showMap.putExtra("position", (Parcelable) new GeoPoint(selectedFavorite.getLa(),
				selectedFavorite.getLo()));
		showMap.putExtra("favMode", favMode);
		showMap.putExtra("myPositionSelected", myPositionSelected);
		showMap.putExtra("proxyMode", proxyMode);
		showMap.putExtra("pois", parcelables);
		showMap.putExtra("poi_index", position);
		showMap.putExtra("hideAugmentedReality", hideAugmentedReality);
		activity.startActivityForResult(showMap, SHOW_POI_MAP_ACTIVITY);
	}

	/**
	 * This has the same indexing rules as locate: parcelables[position] must be a POI.
	 */
	public static void poiDetails(Activity activity,
			boolean myPositionSelected, boolean proxyMode, boolean favMode,
			int position, Parcelable[] parcelables, int SHOW_POI_DETAILS,
			boolean hideLocateBtn, boolean hideAugmentedReality) {
		POI selectedFavorite = (POI) parcelables[position];

		Intent goToDescview = new Intent(activity, ShowPoiDetails.class);
		goToDescview.putExtra("pois", parcelables);
		goToDescview.putExtra("myPositionSelected", myPositionSelected);
		goToDescview.putExtra("poiAddress", new Address(selectedFavorite
				.getLa(), selectedFavorite.getLo(),
				1));
		goToDescview.putExtra("favMode", favMode);
		goToDescview.putExtra("proxyMode", proxyMode);
		goToDescview.putExtra("hide_locate_btn", hideLocateBtn);
		goToDescview.putExtra("poi_index", position);
		goToDescview.putExtra("hideAugmentedReality", hideAugmentedReality);
		activity.startActivityForResult(goToDescview,SHOW_POI_DETAILS);
	}

	/**
	 * Saves the POI to the favorites table at once, without asking. createOrUpdate inserts a new
	 * row or updates the existing one, so adding the same POI twice does not fail. The dialog that
	 * follows only acknowledges the save.
	 */
	public static void addToFavorite(Activity activity,
			final POI selectedFavorite, final PoiUpdateListener updateListener) {
		final DatabaseHelper favoriteHelper = new DatabaseHelper(activity);
		final RuntimeExceptionDao<POI, Integer> favoriteDao = favoriteHelper
				.getFavoriteDao();
		favoriteDao.createOrUpdate(selectedFavorite);
		CustomAlertDialog addFavAlert = new CustomAlertDialog(activity);
		addFavAlert.setTitle(activity.getResources().getText(
				R.string.info_dialog_title));
		addFavAlert.setMessage(activity.getResources().getText(
				R.string.poi_favorite_added_ok));
		addFavAlert.setCancelable(false);
		addFavAlert.setButton(AlertDialog.BUTTON_POSITIVE, activity
				.getResources().getText(R.string.ok),
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		addFavAlert.show();
		// show() does not block, so the helper is closed while the dialog is still on screen; the
		// write has already finished by then, and the listener is told to refresh.
		favoriteHelper.close();

		updateListener.notifyPoiChanged();
	}

	/**
	 * Deletion waits for the user. Only the Yes button removes the row by its database id and
	 * notifies the listener, while No just dismisses the dialog. setCancelable(false) keeps the
	 * back key from closing it without a choice.
	 */
	public static void removeFromFavorite(final Activity activity,
			final POI selectedFavorite, final PoiUpdateListener updateListener) {
		CustomAlertDialog deleteFavAlert = new CustomAlertDialog(activity);
		deleteFavAlert.setTitle(activity.getResources().getText(
				R.string.confirmation_dialog_title));
		deleteFavAlert.setMessage(activity.getResources().getText(
				R.string.poi_delete_favorite));
		deleteFavAlert.setCancelable(false);
		deleteFavAlert.setButton(AlertDialog.BUTTON_NEGATIVE, activity
				.getResources().getText(R.string.no),
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		deleteFavAlert.setButton(AlertDialog.BUTTON_POSITIVE, activity
				.getResources().getText(R.string.yes),
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A fresh DatabaseHelper is opened inside the click handler because the
						// handler runs later, after removeFromFavorite has returned. It is closed
						// before the listener is notified.
						DatabaseHelper database = new DatabaseHelper(activity);
						database.getFavoriteDao().deleteById(
								selectedFavorite.getDbId());
						database.close();
						updateListener.notifyPoiChanged();
					}
				});
		deleteFavAlert.show();
	}

	/**
	 * Hands the POI as a Parcelable to the review screen; its result returns under POI_ADD_REVIEW.
	 */
	public static void addRating(Activity activity,
			POI poi, int POI_ADD_REVIEW) {
		Intent intent = new Intent(activity, POIAddReviewActivity.class);
		intent.putExtra("poi", (Parcelable) poi);
		activity.startActivityForResult(intent, POI_ADD_REVIEW);
	}

	public static void viewRatings(Activity activity, POI favorite, int POI_SHOW_RATINGS) {
		PoiCommentsHelper.launchShowRatingsTask(activity, favorite, POI_SHOW_RATINGS);
	}

	/**
	 * Converts both Address values to LocAdress for the given Activity. It then either starts
	 * GetRouteTask immediately, keeping the running task in MobiFineActivity.currentTask, or opens
	 * SettingsActivity with launch_route_calculation set, so the route is computed there after the
	 * user adjusts the parameters.
	 */
	public static void launchRouteTask(Activity activity,
			Address startAdr, Address endAdr, int CHOOSE_ADDRESS_ACTIVITY) {

		ItinerarySelectionBean itiSelectBean = new ItinerarySelectionBean(
				activity, startAdr.toLocAddress(activity), endAdr.toLocAddress(activity));

		if (itiSelectBean.getItineraryParameters().isUseDefaultSettings()) {
			MobiFineActivity.currentTask = new GetRouteTask(activity, itiSelectBean)
					.execute();
		} else {
			Intent settingsIntent = new Intent(activity,
					SettingsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("launch_route_calculation", true);
			bundle.putSerializable("iti_selection_bean", itiSelectBean);
			settingsIntent.putExtras(bundle);
			activity.startActivityForResult(settingsIntent,
					CHOOSE_ADDRESS_ACTIVITY);
		}
	}

	public static void call(Activity activity, String phoneNumber) {
		try {
			// ACTION_CALL dials directly instead of opening the dialer, with the number placed
			// unchanged in a tel: URI. If no activity handles it, the failure is only logged,
			// tagged with the app name, and the user sees nothing.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + phoneNumber));
			activity.startActivity(callIntent);
		} catch (ActivityNotFoundException activityException) {
			Log.e(activity.getResources().getString(R.string.app_name),
					"Call failed", activityException);
		}
	}

	/**
	 * Builds a plain-text summary of the POI and lets the user pick an app to share it with; each
	 * optional field is added only when non-empty. For example, title Cafe, empty info, address 1
	 * Main St and no phone, site or reviews give the text Cafe, newline, 1 Main St, newline, a
	 * blank line, then the fixed footer, with subject Cafe plus the fixed suffix.
	 */
	public static void sharePoi(Activity activity, POI selectedFavorite) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		String textemessage = "";
		StringBuilder sb = new StringBuilder();

		String subject = "";
		if (!TextUtils.isEmpty(selectedFavorite.getTitle())) {
			subject = selectedFavorite.getTitle();
			sb.append(selectedFavorite.getTitle());
			if (!TextUtils.isEmpty(selectedFavorite.getInfo()))
				sb.append(" - ").append(selectedFavorite.getInfo());
			sb.append("\n");
		}
		if (!TextUtils.isEmpty(selectedFavorite.getAdress())) {
			// The address becomes the subject only when there was no title; with neither, the
			// subject is only the suffix.
			if (TextUtils.isEmpty(subject)) {
				subject = selectedFavorite.getAdress();
			}
			sb.append(selectedFavorite.getAdress()).append("\n");
		}

		if (!TextUtils.isEmpty(selectedFavorite.getTel()))
			sb.append("\n").append("Tel : ").append(selectedFavorite.getTel());

		if (!TextUtils.isEmpty(selectedFavorite.getWebSite()))
			sb.append("\n").append("Site : ")
					.append(selectedFavorite.getWebSite());

		// The rating line appears only when there is at least one review, e.g. Note : <note> (12
		// Avis) for 12 reviews.
		if (selectedFavorite.getAvis() > 0) {
			sb.append("\n").append("Note : ").append(selectedFavorite.getNote());
			sb.append(" (").append(selectedFavorite.getAvis()).append(" Avis)");
		}
		sb.append("\n").append("Partagé via Finja Android http://poi-share.example");

		textemessage = sb.toString();
		intent.putExtra(Intent.EXTRA_TEXT, textemessage);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject + " (Finja)");
		intent.setType("text/plain");
		activity.startActivity(Intent.createChooser(intent, "Partager avec"));
	}

}
