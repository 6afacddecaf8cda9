/*
 * Shows the map popup for a tapped POI marker and fills its text, image and action buttons from
 * the marker and its related POI. The constructor wires the call, route-to, route-from, details
 * and favourite buttons to the context-menu helper, and each handler closes the popup once its
 * action is started. onOpen must run before any button is pressed, because it sets the selected
 * POI, its index in the pois array and its favourite state, which the handlers read. Opening one
 * popup first hides every other info window in the marker folder.
 */
package com.telrinex.mobifine.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.Activities;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.poi.PoiContextMenuHelper;
import com.telrinex.mobifine.poi.PoiUpdateListener;
import com.telrinex.mobifine.rest.ws.poi.POI;

import java.util.AbstractList;

import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.bonuspack.overlays.InfoWindow;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class PoiInfoWindow extends InfoWindow {
	/**
	 * These resource ids are looked up by name at runtime and shared by all instances; zero means
	 * either not looked up yet or not found.
	 */
	static int mTitleId = 0;
	static int mDescriptionId = 0;
	static int mSubDescriptionId = 0;
	static int mImageId = 0;
	/**
	 * The selected POI and its index are written by onOpen and read later by the button handlers.
	 */
	private POI selectedPoi;
	private int selectedPoiIndex;
	private Parcelable[] pois;
	private Activity context;
	private FolderOverlay poiMarkers;
	/**
	 * Read from the favourites table on each open, and used to decide whether the favourite button
	 * adds or removes.
	 */
	private boolean isFavorite;
	
	/**
	 * getIdentifier returns 0 for a name it cannot find, so any zero id is logged. The lookup runs
	 * once, because the constructor calls this only while mTitleId is still 0.
	 */
	private static void setResIds(Context context){
		String packageName = context.getPackageName();
		mTitleId = context.getResources().getIdentifier("id/bubble_title", null, packageName);
		mDescriptionId = context.getResources().getIdentifier("id/bubble_description", null, packageName);
		mSubDescriptionId = context.getResources().getIdentifier("id/bubble_subdescription", null, packageName);
		mImageId = context.getResources().getIdentifier("id/bubble_image", null, packageName);
		if (mTitleId==0 || mDescriptionId==0 || mSubDescriptionId==0 || mImageId==0)
			Log.e("BONUSPACK", "DefaultInfoWindow: unable to get res ids in "+packageName);
	}

	public PoiInfoWindow(MapView mapView, final Activity context, final Parcelable[] pois, final boolean favMode, 
	         final boolean proxyMode, final boolean myPositionSelected, final FolderOverlay poiMarkers, final boolean hideAugmentedReality) {
		super(R.layout.poi_popup_layout, mapView);
		if (mTitleId == 0)
			setResIds(mapView.getContext());
		
		//Close the bubble when it is touched:
		mView.setOnTouchListener(new View.OnTouchListener() {
			// Returning true consumes every touch on the bubble background, so the popup closes
			// when the finger lifts and the touch does not reach the map.
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_UP){
					close();
				}
				return true;
			}
		});
		this.context = context;
		this.pois = pois;
		this.poiMarkers = poiMarkers;
		
		final View makeCall = mView.findViewById(R.id.map_make_call);
		final View goTo = mView.findViewById(R.id.map_go_to);
		View goFrom = mView.findViewById(R.id.map_go_from);
		View poiDetails = mView.findViewById(R.id.map_poi_details);
		View poiFavorite = mView.findViewById(R.id.map_poi_add_to_favorites);
		
		makeCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PoiContextMenuHelper.call(context, selectedPoi.getTel());
				close();
			}
		});
		goTo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// The trailing request code is passed unchanged to every helper call from this window.
					PoiContextMenuHelper.goTo(context, proxyMode, favMode, myPositionSelected, selectedPoi, Activities.SHOW_POI_MAP_ACTIVITY_CODE);
					close();
			}
		});
		goFrom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PoiContextMenuHelper.goFrom(context, proxyMode, myPositionSelected, selectedPoi, Activities.SHOW_POI_MAP_ACTIVITY_CODE);
				close();
			}
		});
		poiDetails.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The whole pois array and the selected index are passed so the details screen
				// gets the list together with the chosen POI's position in it.
				PoiContextMenuHelper.poiDetails(context, myPositionSelected, proxyMode, favMode, selectedPoiIndex, pois, Activities.SHOW_POI_MAP_ACTIVITY_CODE, true, hideAugmentedReality);
				close();
			}
		});

		poiFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The branch follows the state read in onOpen. Each listener swaps the icon only
				// after the helper reports the change, while close runs straight after the
				// request.
				if(isFavorite){
					PoiContextMenuHelper.removeFromFavorite(context, selectedPoi, new PoiUpdateListener() {
						
						@Override
						public void notifyPoiChanged() {
							ImageView favImg = (ImageView) mView.findViewById(R.id.map_poi_add_to_favorites).findViewById(R.id.map_poi_favorite_img);
							favImg.setImageResource(R.drawable.add_to_favorites_icon);
						}
					});					
				}else{
					PoiContextMenuHelper.addToFavorite(context, selectedPoi, new PoiUpdateListener() {
						
						@Override
						public void notifyPoiChanged() {
							ImageView favImg = (ImageView) mView.findViewById(R.id.map_poi_add_to_favorites).findViewById(R.id.map_poi_favorite_img);
							favImg.setImageResource(R.drawable.remove_from_favorites_icon);
						}
					});				
				}
				close();
			}
		});
	}

	@Override public void onOpen(Object item){
		//Hide all other opened InfoWindow:
		if (poiMarkers != null) {
			AbstractList<Overlay> allMarkers = poiMarkers.getItems();
			// Every folder item is cast to Marker, so the folder must hold only markers.
			for (int index = 0; index < allMarkers.size(); index++){
				Marker tMarker = (Marker) allMarkers.get(index);
				tMarker.hideInfoWindow();
			}
		}
		Marker overlayItem = (Marker)item;
		String temp = overlayItem.getTitle();
		// A null title or snippet becomes empty text, so a reused view does not keep the previous
		// marker's text.
		if (temp == null)
			temp = "";
		((TextView)mView.findViewById(mTitleId)).setText(temp);
		temp = overlayItem.getSnippet();
		if (temp == null)
			temp = "";
		((TextView)mView.findViewById(mDescriptionId)).setText(temp);
		TextView subDescText = (TextView)mView.findViewById(mSubDescriptionId);
		temp = overlayItem.getSubDescription();
		// The sub-description line is hidden when it is null or empty, so it takes no space in the
		// bubble.
		if (temp == null || "".equals(temp)){
			subDescText.setVisibility(View.GONE);
		} else {
			subDescText.setText(temp);
			subDescText.setVisibility(View.VISIBLE);
		}
		ImageView imageView = (ImageView)mView.findViewById(mImageId);
		Drawable image = overlayItem.getImage();
		if (image != null) {
			imageView.setImageDrawable(image);
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}

		Marker marker = (Marker) item;
		selectedPoi = (POI) marker.getRelatedObject();
		// A linear scan that stops at the first POI equal to the selected one; every entry in pois
		// must be a POI for the cast to hold.
		for (int i = 0; i < pois.length; i++) {
			POI poi = (POI) pois[i];
			if(poi.equals(selectedPoi)){
				selectedPoiIndex = i;	
				break;
			}			
		}

		
		// The helper is opened only for this one check and is closed straight away.
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		isFavorite = DatabaseHelper.poiExists(context, selectedPoi, dbHelper.getFavoriteDao());
		dbHelper.close();

		TextView mytitle = (TextView)mView.findViewById(R.id.bubble_title);
		mytitle.setText(selectedPoi.getTitle());
		
		// A display id of -1 takes its own layout: no details or call buttons, the address shown
		// in the tel field, and the favourite toggle forced visible. Other POIs show the details
		// button again.
		mView.findViewById(R.id.map_poi_details).setVisibility(View.VISIBLE);
		if(selectedPoi.getDisplayId() == -1){					
			mView.findViewById(R.id.map_poi_details).setVisibility(View.GONE);
			mView.findViewById(R.id.map_make_call).setVisibility(View.GONE);
			TextView tel = (TextView) mView.findViewById(R.id.bubble_tel);
			mView.findViewById(R.id.map_poi_add_to_favorites).setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(selectedPoi.getAdress())){
				tel.setVisibility(View.VISIBLE);
				tel.setText(selectedPoi.getAdress());
			} else {
				tel.setVisibility(View.GONE);
			}
			// The icon follows the stored state, so a window reused after a favourite POI shows the
			// add icon for a non-favourite one.
			ImageView favImg = (ImageView) mView.findViewById(R.id.map_poi_add_to_favorites).findViewById(R.id.map_poi_favorite_img);
			if(isFavorite){
				favImg.setImageResource(R.drawable.remove_from_favorites_icon);
			} else {
				favImg.setImageResource(R.drawable.add_to_favorites_icon);
			}
		} else if(!TextUtils.isEmpty(selectedPoi.getTel())){					
			mView.findViewById(R.id.map_make_call).setVisibility(View.VISIBLE);
			TextView tel = (TextView) mView.findViewById(R.id.bubble_tel);
			tel.setVisibility(View.VISIBLE);
			tel.setText("Tel : " + selectedPoi.getTel());	
		}
		else{
			mView.findViewById(R.id.map_make_call).setVisibility(View.GONE);
			mView.findViewById(R.id.bubble_tel).setVisibility(View.GONE);
		}
	}

	/**
	 * Nothing needs undoing on close; the selected POI stays set until the next onOpen.
	 */
	@Override
	public void onClose() {

	}
}
