/*
 * Feeds a list view with saved favourites, which mix PI rows and other entries, and lets the user
 * narrow them by typed text. getView picks one of three layouts per item. A non-PI row shows only
 * its title, and a night pharmacy adds its info. Any other PI row adds its info, a rating bar and
 * a count of ratings. Filtering matches a snapshot in mOriginalValues on the filter's worker
 * thread, and publishResults replaces pois on the UI thread.
 */
package com.telrinex.mobifine.poi;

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

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoriteListAdapter extends BaseAdapter implements Filterable {
	
	static class ViewHolder {
	    TextView title;
	    TextView description;
	    RatingBar ratingBar;
	    TextView ratingNum;
	}
    
	private List<Parcelable> pois;
	/**
	 * Created once in the constructor and reused for every row inflated in getView.
	 */
	private LayoutInflater mInflater;
	private Activity activity;
	
	public FavoriteListAdapter(Activity activity, Parcelable[] pois){
		mInflater = LayoutInflater.from(activity);
		this.activity = activity;
		// The list is a fixed-size view over the caller's array; filtering replaces the reference
		// rather than changing the list.
		this.pois = Arrays.asList(pois);
	}
	
	@Override
	public int getCount() {
		return pois!=null ? pois.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position number, not the POI; the POI is reachable through getPois().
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
			// Passing no parent means the layout parameters on the XML root are not applied when
			// the row is inflated.
			convertView = mInflater.inflate(R.layout.favorite_result_menu_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.poi_menu_item_title);
			holder.description = (TextView) convertView.findViewById(R.id.poi_menu_item_description);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.poi_menu_item_rating_bar);
			holder.ratingNum = (TextView) convertView.findViewById(R.id.poi_menu_item_num_ratings);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		POI poi = (POI) pois.get(position);
			
		// Rows that are not PI rows are the ones the filter matches on getAdress(); here they get
		// a title only.
		if (!poi.isPiRow()) {
			holder.title.setText(poi.getTitle());
			// This branch hides views that the other branches make visible again, so a recycled row
			// shows them for its POI.
			holder.description.setVisibility(View.GONE);
			holder.ratingBar.setVisibility(View.GONE);
			holder.ratingNum.setVisibility(View.GONE);
		}
		else if(poi.isNightPharmacy()){
			holder.title.setText(poi.getTitle());
			// Night pharmacies show their info text but no rating, since both rating views are
			// hidden in this branch.
			holder.description.setText(poi.getInfo());
			holder.description.setVisibility(View.VISIBLE);
			holder.ratingBar.setVisibility(View.GONE);
			holder.ratingNum.setVisibility(View.GONE);
		}
		else {
			holder.title.setText(poi.getTitle());
			holder.description.setText(poi.getInfo());
			holder.description.setVisibility(View.VISIBLE);
			holder.ratingBar.setVisibility(View.VISIBLE);
			holder.ratingNum.setVisibility(View.VISIBLE);
			holder.ratingBar.setRating(poi.getNote());
			// String.valueOf hands MessageFormat a string, so the count is inserted as written; a
			// numeric argument would be formatted for the locale, for example 1234 as "1,234".
			holder.ratingNum.setText(MessageFormat.format(activity.getText(R.string.poi_result_menu_num_ratings_template).toString(), String.valueOf(poi.getAvis())));
		}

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
                    // The empty-text case returns a fresh copy of the snapshot, so publishResults
                    // never hands the adapter the snapshot itself.
                    ArrayList<Parcelable> list = new ArrayList<Parcelable>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                String prefixString = StringHelper.withoutAccents(prefix.toString().toLowerCase());

                ArrayList<Parcelable> values = mOriginalValues;
                int count = values.size();

                ArrayList<Parcelable> newValues = new ArrayList<Parcelable>(count);

                for (int i = 0; i < count; i++) {
                	POI value = (POI) values.get(i);
                	String valueText = "";
                	// Example: a PI row is matched on its title, while another entry is matched on
                	// getAdress().toString(), so typing "rue" can match an address but not a PI
                	// row whose title lacks it.
                	if (value.isPiRow()) {
                		valueText = StringHelper.withoutAccents(value.getTitle().toLowerCase());
                	}
                	else {
                		valueText = StringHelper.withoutAccents(value.getAdress().toString().toLowerCase());
                	}
                	 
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
            // An empty result calls notifyDataSetInvalidated instead of notifyDataSetChanged, so
            // the list view treats the data as no longer valid.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
