/*
 * Shows a list of POIs as rows and narrows it by a text query. The constructor wraps the given
 * array as the shown list, and getView draws each row from that list. The filter, created on first
 * request, copies the full list into mOriginalValues the first time it runs. It then builds the
 * matching subset off the UI thread, and publishResults swaps pois for that subset and refreshes
 * the view. setPois replaces the list and drops the saved copy, so the next query searches the new
 * data.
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

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PoiListAdapter extends BaseAdapter implements Filterable {
    /**
     * Context.
     */
    private Activity activity;

    /**
     * POI list.
     */
    private List<Parcelable> pois;

    /**
     * Description Layout Inflater.
     */
    private LayoutInflater mInflater;

    /**
     * Filter.
     */
    private PoiArrayFilter mFilter;

    /**
     * Contient la liste originale des POI non filtrée.
     */
    private ArrayList<Parcelable> mOriginalValues;

    /**
     * Lock utilisé pour modifier la liste originale.
     */
    private final Object mLock = new Object();

    /**
     * @param activity
     * Context.
     * @param poiList
     * POI list.
     */
    public PoiListAdapter(Activity activity, Parcelable[] poiList) {
        this.mInflater = LayoutInflater.from(activity);
        this.activity = activity;
        // Arrays.asList gives a fixed-size list backed by the array; filtering never edits it but
        // replaces pois with a new list.
        this.pois = Arrays.asList(poiList);
    }

    @Override
    public int getCount() {
        // Counts whatever list is current, so after a query it counts only the matching POIs.
        return pois != null ? pois.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the POI object; the POI itself is reached through
        // getPois().
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated and their child views looked up only when no recycled row is offered;
        // a recycled row carries its ViewHolder in its tag, so the lookups are not repeated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.poi_result_menu_item, null);
            holder = new ViewHolder();
            holder.title = ((TextView) convertView.findViewById(R.id.poi_menu_item_title));
            holder.description = ((TextView) convertView.findViewById(R.id.poi_menu_item_description));
            holder.distance = ((TextView) convertView.findViewById(R.id.poi_menu_item_distance));
            holder.id = ((TextView) convertView.findViewById(R.id.poi_menu_item_img));
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.poi_menu_item_rating_bar);
            holder.ratingNum = (TextView) convertView.findViewById(R.id.poi_menu_item_num_ratings);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast requires every element in the list to be a POI; any other Parcelable throws
        // ClassCastException here.
        POI poi = (POI) pois.get(position);

        // Rows are recycled, so each branch sets the visibility of every optional view itself;
        // otherwise a plain row could keep the rating and description shown for an earlier PI row.
        if (poi.isPiRow()) {
            holder.title.setText(poi.getTitle());
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(poi.getInfo());
            holder.id.setText(String.valueOf(poi.getDisplayId()));
            // Distances of 100 or less hide the label. From 1000 up it is shown in km with one
            // decimal, e.g. 1234 gives " à 1.2 Km" (the decimal separator follows the default
            // locale); between 101 and 999 it is shown in metres, e.g. 450 gives " à 450m".
            if (poi.getDistance() > 100) {
            holder.distance.setVisibility(View.VISIBLE);
                if (poi.getDistance() >= 1000) {
                    DecimalFormat form = new DecimalFormat("0.0");
                    holder.distance.setText(" à " +(form.format((double)poi.getDistance()/1000)+" Km"));
                } else {
                    holder.distance.setText(" à " + poi.getDistance() + "m");
                }
            } else {
                holder.distance.setVisibility(View.GONE);
            }
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.ratingNum.setVisibility(View.VISIBLE);
            holder.ratingBar.setRating(poi.getNote());
            // The count is passed as a String, so MessageFormat inserts it as is rather than
            // formatting it as a number with grouping separators.
            holder.ratingNum.setText(MessageFormat.format((this.activity.getText(R.string.poi_result_menu_num_ratings_template).toString()), String.valueOf(poi.getAvis())));
        } else {
            holder.title.setText(poi.getTitle());
            holder.id.setText(String.valueOf(poi.getDisplayId()));
            if (poi.getDistance() > 100) {
                holder.distance.setVisibility(View.VISIBLE);
                if (poi.getDistance() >= 1000) {
                    DecimalFormat form = new DecimalFormat("0.0");
                    holder.distance.setText(" à " + form.format((double) poi.getDistance() / 1000) + " Km");
                } else {
                    holder.distance.setText(" à " + poi.getDistance() + "m");
                }
            } else {
                holder.distance.setVisibility(View.GONE);
            }
            holder.description.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.GONE);
            holder.ratingNum.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    
    /**
     * Holds the six child views of one row, stored as that row's tag so getView can reach them
     * directly.
     */
    static class ViewHolder {
        TextView title;
        TextView description;
        TextView distance;
        TextView id;
        RatingBar ratingBar;
        TextView ratingNum;
    }
    
    /**
     * Returns the list currently shown, which after a query is the filtered subset, not the full
     * set.
     */
    public List<Parcelable> getPois() {
        return pois;
    }

    public void setPois(Parcelable[] poiList) {
        // Replacing the list drops the filter's saved copy, so a later filter searches this list.
        this.pois = Arrays.asList(poiList);
        mOriginalValues = null;
    }

    @Override
    public Filter getFilter() {
        // Created once and then reused, so every query goes through the same filter and its saved
        // copy.
        if (mFilter == null) {
            mFilter = new PoiArrayFilter();
        }
        return mFilter;
    }
    
    /**
     * Filtre pouvant être utilisé pour restraindre le contenu 
     * d'un tableau en utilisant un filtre à l'entré.
     * 
     */
    private class PoiArrayFilter extends Filter {
        /**
         * Runs off the UI thread; the first call after the list is set snapshots it as the
         * unfiltered source for every later query.
         */
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<Parcelable>(pois);
                }
            }

            // An empty or null query publishes every POI from the saved copy.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<Parcelable> list;
                synchronized (mLock) {
                   // A new list is published, so the shown list and the saved full copy are
                   // separate objects.
                   list = new ArrayList<Parcelable>(mOriginalValues);

                }
                results.values = list;
                results.count = list.size();
            } else {
                // The query and each candidate both pass through toLowerCase and
                // StringHelper.withoutAccents, so both sides are compared in the same form;
                // contains then matches anywhere in the text, e.g. "gare" matches "la gare du
                // nord".
                String prefixString = StringHelper.withoutAccents(prefix.toString().toLowerCase());

                final ArrayList<Parcelable> values = mOriginalValues;
                final int count = values.size();

                final ArrayList<Parcelable> newValues = new ArrayList<Parcelable>(count);

                for (int i = 0; i < count; i++) {
                    POI value = (POI) values.get(i);
                    // PI rows are matched on their title, other rows on the text of their address.
                    String valueText = StringHelper.withoutAccents((
                            value.isPiRow() ? value.getTitle().toLowerCase() : 
                                value.getAdress().toString().toLowerCase()
                            ));

                    if (valueText.contains(prefixString)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // performFiltering always stores an ArrayList of Parcelable in results.values, so this
            // unchecked cast holds.
            pois = (List<Parcelable>) results.values;
            // A non-empty result asks the view to refresh; an empty one marks the data set invalid
            // instead.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
