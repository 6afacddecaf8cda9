package com.telrinex.mobifine.itinerary;

import android.content.Context;

import com.telrinex.mobifine.rest.ws.map.LocAdress;

import java.io.Serializable;

/**
 * Start address, arrival address and parameters of an itinerary.
 * 
 */
public class ItinerarySelectionBean implements Serializable {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 5043717901644712634L;

    /** the start address. */
    private LocAdress startAdr = new LocAdress();

    /** the arrival address. */
    private LocAdress arrAdr = new LocAdress();

    /** the itinerary parameters. */
    private ItineraryParameters itineraryParameters;

    /**
     * Both addresses start as empty LocAdress objects and the parameters are loaded from
     * preferences.
     */
    public ItinerarySelectionBean(final Context context) {
        this.itineraryParameters = new ItineraryParameters(context);
    }

    /**
     * constructor.
     * 
     * @param startAdr
     *            the start address
     * @param arrAdr
     *            the arrival address
     */
    public ItinerarySelectionBean(final Context context, final LocAdress startAdr, final LocAdress arrAdr) {
        // The addresses are stored as given, so null leaves them null, unlike the other
        // constructor.
        this.startAdr = startAdr;
        this.arrAdr = arrAdr;
        // Parameters always come from the saved preferences, so a new bean reflects the last save.
        this.itineraryParameters = new ItineraryParameters(context);
    }

    /**
     * Get the start address.
     * 
     * @return the start address
     */
    public LocAdress getStartAdr() {
        return this.startAdr;
    }

    /**
     * Set the start address.
     * 
     * @param startAdr
     *            the start address.
     */
    public void setStartAdr(final LocAdress startAdr) {
        this.startAdr = startAdr;
    }

    /**
     * Get the arrival address.
     * 
     * @return the arrival address.
     */
    public LocAdress getArrAdr() {
        return this.arrAdr;
    }

    /**
     * Set the arrival address.
     * 
     * @param arrAdr
     *            the arrival address.
     */
    public void setArrAdr(final LocAdress arrAdr) {
        this.arrAdr = arrAdr;
    }

    /**
     * @return the itineraryParameters
     */
    public ItineraryParameters getItineraryParameters() {
        return this.itineraryParameters;
    }

    /**
     * @param itineraryParameters
     *            the itineraryParameters to set
     */
    public void setItineraryParameters(final ItineraryParameters itineraryParameters) {
        this.itineraryParameters = itineraryParameters;
    }

}
