package com.telrinex.mobifine.poi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrinex.mobifine.R;

/**
 * Permet d'afficher la liste du menu de choix des Poi.
 *
 */
public class PoiMenuListAdapter extends BaseAdapter {
    /** TagId de la vue pour le titre du choix du Poi. */
    public static final int POI_CHOOSE_HEADER_TAG = 0;
    /** TagId de la vue du choix du Poi. */
    public static final int POI_CHOOSE_TAG = 1;
    /** TagId de la vue du mot clé. */
    public static final int POI_KEYWORD_TAG = 2;
    /** TagId de la vue pour le titre du choix de l'adresse. */
    public static final int POI_ADR_HEADER_TAG = 3;
    /** TagId de la vue du choix de l'adresse. */
    public static final int POI_CHOOSE_ADR_TAG = 4;

    /**
     * Must equal the number of tag constants above, since every position 0 to 4 maps to one fixed
     * row.
     */
    private static final int viewCount = 5;

    private LayoutInflater inflater;
    private PoiSelectionBean poiSelectionBean;

    public PoiMenuListAdapter(final Context context, final PoiSelectionBean pb) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.poiSelectionBean = pb;
    }

    @Override
    public int getCount() {
        return viewCount;
    }

    @Override
    public Object getItem(final int position) {
        return position;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Header rows are labels: disabled, so a tap on one does not reach the item-click handler.
     */
    @Override
    public boolean isEnabled(final int position) {
        return position != POI_CHOOSE_HEADER_TAG && position != POI_ADR_HEADER_TAG;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // convertView is never reused; each call inflates a fresh view for its fixed row.
        View retour = convertView;
        TextView descriptionText;

        // Position selects the row type directly, so the order of rows is the order of the tag
        // constants.
        switch (position) {
            case POI_CHOOSE_HEADER_TAG:
                // Header du choix du Poi
                retour = inflater.inflate(R.layout.header, null);
                // On indique le texte du header.
                ((TextView) retour).setText(R.string.poi_choose_list_header);
                retour.setClickable(false);
                break;
            case POI_CHOOSE_TAG:
                // Choix du Poi
                retour = inflater.inflate(R.layout.menu_item, null);

                // On indique le titre.
                ((TextView) retour.findViewById(R.id.menu_item_title)).setText("Quoi");
                // On indique la description.
                descriptionText = (TextView) retour.findViewById(R.id.menu_item_description);
                // An empty POI code shows a prompt; otherwise the POI is shown with its parent
                // name in brackets.
                descriptionText.setText(poiSelectionBean.getPoi().equals("") ? "Veuillez choisir un type de poi"
                        : poiSelectionBean.getPoi()
                        + " [" + poiSelectionBean.getParentPoi() + "]");
                break;
            case POI_KEYWORD_TAG :
                // Saisie du mot clé
                retour = inflater.inflate(R.layout.menu_item, null);

                // On indique le titre.
                ((TextView) retour.findViewById(R.id.menu_item_title)).setText("Mot-clé (facultatif)");
                // On indique la description.
                descriptionText = (TextView) retour.findViewById(R.id.menu_item_description);
                // The keyword is optional, so an empty value only shows a prompt.
                descriptionText.setText(poiSelectionBean.getKeyword().equals("") ? "Veuillez saisir un mot clé"
                        : poiSelectionBean.getKeyword());
                break;
            case POI_ADR_HEADER_TAG:
                // Header du choix de l'adresse
                retour = inflater.inflate(R.layout.header, null);
                // On indique le texte du header.
                ((TextView) retour).setText(R.string.poi_adr_list_header);
                retour.setClickable(false);
                break;
            case POI_CHOOSE_ADR_TAG:
                // Choix de l'adresse
                retour = inflater.inflate(R.layout.menu_item, null);

                // On indique le titre.
                ((TextView) retour.findViewById(R.id.menu_item_title)).setText("Où");
                // On indique la description.
                descriptionText = (TextView) retour.findViewById(R.id.menu_item_description);
                // Shows the address only once it passes isAddressOk; otherwise a prompt is shown.
                if (poiSelectionBean.getAddress().isAddressOk()) {
                    descriptionText.setText(poiSelectionBean.getAddress().toString());
                } else {
                    descriptionText.setText("Veuillez selectionner une adresse");
                }
                break;
            // Positions outside 0 to 4 return convertView unchanged, which may be null.
            default:
                break;
        }

        return retour;
    }
}
