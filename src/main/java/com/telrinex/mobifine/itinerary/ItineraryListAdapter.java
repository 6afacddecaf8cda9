/*
 * Supplies a fixed six-row list for choosing an itinerary: an address header, start and arrival
 * entries, a type header, the route type entry and a toll checkbox. Positions 0 to 5 equal the
 * public *_TAG constants, one row each. Row content is read from the shared ItinerarySelectionBean
 * whenever a view is built.
 */
package com.telrinex.mobifine.itinerary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telrinex.mobifine.R;

/**
 * Itinerary List adapter.
 * 
 */
public class ItineraryListAdapter extends BaseAdapter {

    /**
     * Shared with the caller, not copied; the type and toll rows read its current parameters each
     * time a view is built.
     */
    private ItinerarySelectionBean selectionBean;

    private LayoutInflater mInflater;

    public static final int ITINERARY_ADR_HEADER_TAG = 0;

    public static final int ITINERARY_START_VIEW_TAG = 1;

    public static final int ITINERARY_END_VIEW_TAG = 2;

    public static final int ITINERARY_TYPE_HEADER_TAG = 3;

    public static final int ITINERARY_TYPE_VIEW_TAG = 4;

    public static final int ITINERARY_TOLL_VIEW_TAG = 5;

    /**
     * Must stay equal to the number of tag constants, since getCount returns it and getView has a
     * case only for positions 0 to 5.
     */
    private static final int VIEW_COUNT = 6;

    /**
     * Constructor.
     * 
     * @param context
     */
    public ItineraryListAdapter(final Context context, final ItinerarySelectionBean selectionBean) {
        this.mInflater = LayoutInflater.from(context);
        this.selectionBean = selectionBean;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return VIEW_COUNT;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(final int i) {
        // Returns the position itself, boxed as an Integer; rows carry no separate data object.
        return i;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(final int i) {
        return i;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int i, final View convertView, final ViewGroup viewGroup) {
        // convertView is never reused for positions 0 to 5, because each case inflates a new view,
        // so a row with one layout is never recycled into a position needing another. It is
        // returned unchanged only for a position outside the switch.
        View view = convertView;
        switch (i) {
            case ITINERARY_ADR_HEADER_TAG: {
                // Inflated without a parent and the root is cast to TextView, so the header
                // layout's root element must be a TextView.
                view = this.mInflater.inflate(R.layout.header, null);
                ((TextView) view).setText(R.string.itinerary_adr_list_header);
                view.setClickable(false);
                break;
            }
            case ITINERARY_START_VIEW_TAG: {
                view = this.mInflater.inflate(R.layout.menu_item, null);
                final TextView titleText = (TextView) view.findViewById(R.id.menu_item_title);
                titleText.setText(R.string.start);
                final TextView descText = (TextView) view.findViewById(R.id.menu_item_description);
                break;
            }
            case ITINERARY_END_VIEW_TAG: {
                view = this.mInflater.inflate(R.layout.menu_item, null);
                final TextView titleText = (TextView) view.findViewById(R.id.menu_item_title);
                titleText.setText(R.string.arrival);
                final TextView descText = (TextView) view.findViewById(R.id.menu_item_description);
                break;
            }
            case ITINERARY_TYPE_HEADER_TAG: {
                view = this.mInflater.inflate(R.layout.header, null);
                ((TextView) view).setText(R.string.itinerary_type_list_header);
                view.setClickable(false);
                break;
            }
            case ITINERARY_TYPE_VIEW_TAG: {
                view = this.mInflater.inflate(R.layout.menu_item, null);
                final TextView titleText = (TextView) view.findViewById(R.id.menu_item_title);
                titleText.setText(R.string.itinerary_type_title);
                final TextView descText = (TextView) view.findViewById(R.id.menu_item_description);
                // Shows the name of the chosen route type, looked up from itiType by
                // getSelectedItineraryType.
                descText.setText(getSelectedItineraryType(this.selectionBean));
                break;
            }
            case ITINERARY_TOLL_VIEW_TAG: {
                view = this.mInflater.inflate(R.layout.list_item_checkbox, null);
                final CheckBox checkBox = (CheckBox) view.findViewById(R.id.menu_checkbox);
                // The checkbox mirrors the stored toll flag; the adapter itself writes nothing
                // back to the bean.
                checkBox.setChecked(this.selectionBean.getItineraryParameters().isToll());
                break;
            }
        }

        return view;

    }

    /**
     * Returns the string resource describing the selected itinerary type.
     * 
     * @param theItiBean
     *            the theItiBean
     */
    private int getSelectedItineraryType(final ItinerarySelectionBean theItiBean) {
        // Falls back to the generic description for any itiType other than 0, 1 or 2; for example
        // itiType 1 gives the shortest-way text and 5 gives the generic one.
        int desc = R.string.itinerary_type_description;
        switch (theItiBean.getItineraryParameters().getItiType()) {
            case 0:
                desc = R.string.itinerary_type_fastest_way;
                break;
            case 1:
                desc = R.string.itinerary_type_shortest_way;
                break;
            case 2:
                desc = R.string.itinerary_type_pedestrian;
                break;
            default:
                break;
        }
        return desc;
    }
}
