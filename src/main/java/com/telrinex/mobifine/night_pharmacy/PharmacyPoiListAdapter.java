/*
 * Feeds a list view with pharmacy points of interest and lets the user narrow them by typed text.
 * getView binds each row's id, title and info through a ViewHolder kept in the row's tag, and
 * always hides the distance and rating views. The filter keeps a snapshot of the list in
 * mOriginalValues and builds matches on the filter's worker thread. publishResults then swaps the
 * visible pois list on the UI thread. setPois replaces the list and drops the snapshot.
 */
package com.telrinex.mobifine.night_pharmacy;

import android.app.Activity;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.rest.ws.poi.POI;
import com.telrinex.mobifine.util.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PharmacyPoiListAdapter extends BaseAdapter implements Filterable {
	
	static class ViewHolder {
	    TextView title;
	    TextView description;
	    TextView distance;
	    TextView id;
	    RatingBar ratingBar;
	    TextView ratingNum;
	}
    
	private List<Parcelable> pois;
	private Activity activity;
	
	public PharmacyPoiListAdapter(Activity activity, Parcelable[] pois){
		this.activity = activity;
		// Arrays.asList wraps the caller's array in a fixed-size list backed by it, so items
		// cannot be added or removed; filtering replaces the list reference instead.
		this.pois = Arrays.asList(pois);
	}
	
	@Override
	public int getCount() {
		return pois!=null ? pois.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the POI; the POI is reachable through getPois().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			// Inflated only when no recycled row is offered; the ViewHolder stored as the tag
			// saves the findViewById lookups when the row is reused.
			convertView = LayoutInflater.from(activity).inflate(R.layout.night_pharmacy_result_menu_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.poi_menu_item_title);
			holder.description = (TextView) convertView.findViewById(R.id.poi_menu_item_description);
			holder.distance = (TextView) convertView.findViewById(R.id.poi_menu_item_distance);
			holder.id = (TextView) convertView.findViewById(R.id.poi_menu_item_img);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.poi_menu_item_rating_bar);
			holder.ratingNum = (TextView) convertView.findViewById(R.id.poi_menu_item_num_ratings);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		POI poi = (POI) pois.get(position);
		
		holder.id.setText(String.valueOf(poi.getDisplayId()));
		holder.title.setText(poi.getTitle());
		holder.description.setText(poi.getInfo());
		// These three views are hidden on every bind, so a recycled row never needs them restored.
		holder.distance.setVisibility(View.GONE);
		holder.ratingBar.setVisibility(View.GONE);
		holder.ratingNum.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * @return the pois
	 */
	public List<Parcelable> getPois() {
		return pois;
	}
	
	/**
	 * @param pois the pois to set
	 */
	public void setPois(Parcelable[] pois) {
		this.pois = Arrays.asList(pois);
		mOriginalValues = null;
	}
	
	private final Object mLock = new Object();
	
	private ArrayList<Parcelable> mOriginalValues;
	private PoiArrayFilter mFilter;
	
	
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new PoiArrayFilter();
		}
		return mFilter;
	}
	
	/**
     * <p>Keeps the items whose title (or address, for non-POI rows)
     * contains the supplied text, ignoring case and accents.</p>
     */
    private class PoiArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first filter run snapshots the list as it is then, which may already be
            // filtered; setPois drops the snapshot, so the next run takes the new list.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<Parcelable>(pois);
                }
            }

            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    ArrayList<Parcelable> list = new ArrayList<Parcelable>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // The typed text and each candidate are lowercased and passed through the same
                // withoutAccents call, so both sides of the contains test are normalised the same
                // way.
                String prefixString = StringHelper.withoutAccents(prefix.toString().toLowerCase());

                // Matching runs over the snapshot, not the list currently shown, so typing a
                // shorter text widens the results again.
                ArrayList<Parcelable> values = mOriginalValues;
                int count = values.size();

                ArrayList<Parcelable> newValues = new ArrayList<Parcelable>(count);

                for (int i = 0; i < count; i++) {
                	POI value = (POI) values.get(i);
                	String valueText = "";
                	if (value.isPiRow()) {
                		valueText = StringHelper.withoutAccents(value.getTitle().toLowerCase());
                	}
                	else {
                		valueText = StringHelper.withoutAccents(value.getAdress().toString().toLowerCase());
                	}
                	 
                    // This is a substring test, not a prefix test: the text matches anywhere in
                    // the title or address.
                    if (valueText.contains(prefixString)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        	pois = (List<Parcelable>) results.values;
            // Example: with 5 items in the snapshot and 2 matches, count is 2 and the list
            // redraws; with no matches, count is 0 and the data set is marked invalid.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
