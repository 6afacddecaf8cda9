/*
 * Builds the rows of an address-choice list: an optional "use my position" radio row, a separator,
 * an "address" radio row, and then city and street rows filled from the held Address. Each slot
 * has a fixed tag from 0 to 4. The getAdr...Tag getters subtract positionShifter to turn a tag
 * into a list position, and getView matches the position against each getter to choose which
 * layout to inflate. getCount sets how many positions exist, so it decides which slots are shown,
 * and callers can use the same getters to tell which row was clicked.
 */
package com.telrinex.mobifine.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.rest.ws.address.Address;

public class ChooseAddressListAdapter extends BaseAdapter {

    private static final int viewCountMin = 2;
    private static final int viewCountMax = 5;
    private static final int ADR_CHOOSE_MY_POSITION_TAG = 0;
    private static final int ADR_SEPARATOR_TAG = 1;
    private static final int ADR_CHOOSE_BY_ADR_TAG = 2;
    private static final int ADR_CHOOSE_CITY_VIEW_TAG = 3;
    private static final int ADR_CHOOSE_STREET_VIEW_TAG = 4;
    /**
     * Subtracted from every tag. When my position is hidden it is 3, so city (tag 3) lands at
     * position 0 and street (tag 4) at position 1, while the earlier tags become negative and
     * match no position.
     */
    private int positionShifter = 0;
    private boolean showMyPos;
    private LayoutInflater inflater;

    private Address address;

    public ChooseAddressListAdapter(Context context, Address address, boolean showMyPosition) {

        inflater = LayoutInflater.from(context);
        this.address = address;
        this.showMyPos = showMyPosition;
        //Shift list item position for positionning
        if (!showMyPos) {
            positionShifter = 3;
        }
    }

    @Override
    public int getCount() {

        // With showMyPos true and isMyPosition false there are 5 rows: position, separator,
        // address, city and street. With both true there are 5 - 2 = 3 rows, and city and street
        // are hidden. With showMyPos false there are 2 rows, showing only city and street.
        return ((showMyPos && !address.isMyPosition() ? viewCountMax : (showMyPos && address.isMyPosition() ? viewCountMax - 2 : viewCountMin)));

    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself, boxed, since rows have no backing data beyond the held
        // Address.
        return position;

    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A new layout is inflated for every matching position, so the recycled view is returned
        // only when no tag matches the position.
        View currentView = view;

        //-> Choose address zone --> "Use your current position" 
        if (position == this.getAdrChooseMyPositionTag()) {
            // inflate the layout
            currentView = inflater.inflate(R.layout.list_item_radiobutton, null);

            // Récupération de l'objet radio bouton
            RadioButton chooseMyPosition = (RadioButton) currentView.findViewById(R.id.menu_radioButton);

            // Both radio rows are checked from the same flag, so exactly one of them shows as
            // selected.
            chooseMyPosition.setChecked(address.isMyPosition());

            //----- or -----
        } else if (position == this.getAdrSeparatorTag()) {

            // inflate the layout 
            currentView = inflater.inflate(R.layout.header, null);

            TextView header = (TextView) currentView;

            header.setText("");

        } else if (position == this.getAdrChooseByAdrTag()) {
            // inflate the layout
            currentView = inflater.inflate(R.layout.list_item_radiobutton, null);

            //Récupération de l'objet radio bouton
            RadioButton chooseByAddress = (RadioButton) currentView.findViewById(R.id.menu_radioButton);
            chooseByAddress.setChecked(!address.isMyPosition());

            //Get up the text fields
            TextView title = (TextView) currentView.findViewById(R.id.menu_item_radio_title);
            title.setText("Adresse");

            TextView description = (TextView) currentView.findViewById(R.id.menu_item_radio_description);
            description.setText("Veuillez choisir une adresse");

            if (!showMyPos) {
                //Check by default the address zone
                chooseByAddress.setChecked(true);
            }

            //----- or -----
        } else if (position == this.getAdrChooseCityViewTag()) { //In case we request for a city, we inflate the layout "menu_item"
            // inflate the layout
            currentView = inflater.inflate(R.layout.menu_item, null);

            //Get up the text fields
            TextView title = (TextView) currentView.findViewById(R.id.menu_item_title);
            title.setText("Ville");

            TextView description = (TextView) currentView.findViewById(R.id.menu_item_description);
            // An empty city shows the prompt text instead of a value; getCity must not return null
            // here.
            description.setText(address.getCity().equals("") ? "Veuillez choisir une ville" : address.getCity());

            //----- or -----
        } else if (position == this.getAdrChooseStreetViewTag()) { //In case we request for a street, we inflate the layout "menu_item"
            // inflate the layout
            currentView = inflater.inflate(R.layout.menu_item, null);

            //Get up the text fields
            TextView title = (TextView) currentView.findViewById(R.id.menu_item_title);
            title.setText("Complément d'adresse (facultatif)");

            TextView description = (TextView) currentView.findViewById(R.id.menu_item_description);
            // The same rule applies to the optional street: an empty value shows a hint of what to
            // enter.
            description.setText(address.getStreet().equals("") ? "Rue, Avenue, Lieu ..." : address.getStreet());

        }

        return currentView;

    }

    public int getAdrChooseMyPositionTag() {

        return ADR_CHOOSE_MY_POSITION_TAG - positionShifter;
    }

    public int getAdrSeparatorTag() {

        return ADR_SEPARATOR_TAG - positionShifter;
    }

    public int getAdrChooseByAdrTag() {

        return ADR_CHOOSE_BY_ADR_TAG - positionShifter;
    }

    public int getAdrChooseCityViewTag() {

        return ADR_CHOOSE_CITY_VIEW_TAG - positionShifter;
    }

    public int getAdrChooseStreetViewTag() {

        return ADR_CHOOSE_STREET_VIEW_TAG - positionShifter;
    }
}
