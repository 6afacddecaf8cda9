package com.telrinex.mobifine.poi;

import android.text.TextUtils;

import com.telrinex.mobifine.rest.ws.address.Address;

/**
 * Cette classe regroupe les poi selectionné par l'utilisateur.
 *
 */
public class PoiSelectionBean {
    /** COntient le poi sous forme de code. Déteminé à partir du choix utilisateur .*/
    private String poi = "";
    /** Contient le nom du POI sélectionné par l'utilisateur. */
    private String parentPoi = "";
    /** L'adresse ou effectuer la recherche. */
    private Address address = new Address();
    /** Mot clé. */
    private String keyword = "";
    /** Categorie. */
    private String category = "";

    /** Constructeur par defaut. */
    public PoiSelectionBean() {

    }

    /**
     * Constructeur récupérant les données nécessaires à la requete pour trouver un poi.
     * @param poi code du POI
     * @param keyword mot clé
     * @param myLoc <code>true</code> si utilisation locale de GPS
     */
    public PoiSelectionBean(final String poi, final String keyword, final boolean myLoc) {
        // Address is not passed in; only its own-position flag is set on the default address.
        this.poi = poi;
        this.address.setMyPosition(myLoc);
        this.keyword = keyword;
    }

    /**
     * @return the poi
     */
    public String getPoi() {
        return poi;
    }

    /**
     * @param poi the poi to set
     */
    public void setPoi(final String poi) {
        this.poi = poi;
    }


    /**
     * @return the address
     */
    public Address getAddress() {
        return address;
    }

    /**
     * @param address the address to set.
     */
    public void setAddress(final Address address) {
        this.address = address;
    }

    /**
     * @return the keyword
     */
    public String getKeyword() {
        return keyword;
    }

    /**
     * @param keyword the keyword to set
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Retourne <code>true</code> si la sélection du poi est ok (adresse et
     * choix du POI ou mot clé).
     * @return <code>true</code> si la sélection du pois est ok.
     */
    public boolean isSelectionOk() {
        // On vérifie l'adresse.
        boolean retour = getAddress().isAddressOk();
        // A valid address is required first; then either POI and parent name together, or a
        // non-empty keyword, completes the selection.
        if (retour) {
            // On teste le pois.
            if (!TextUtils.isEmpty(this.poi) && !TextUtils.isEmpty(this.parentPoi)) {
                retour = true;
            } else {
                retour = !TextUtils.isEmpty(this.keyword);
            }
        }
        return retour;
    }

    /**
     * @param parentPoi the parentPoi to set
     */
    public void setParentPoi(final String parentPoi) {
        this.parentPoi = parentPoi;
    }

    /**
     * @return the parentPoi
     */
    public String getParentPoi() {
        return parentPoi;
    }

    public void setCategory(final String category) {
    	// The label "Tous types" is stored as an empty category, meaning no restriction. Null
    	// throws here.
    	if (!category.equals("Tous types")){
    		this.category = category;
    	} else {
    		this.category = "";
    	}
    }
    
    public String getCategory() {
    	return category;
    }
}
