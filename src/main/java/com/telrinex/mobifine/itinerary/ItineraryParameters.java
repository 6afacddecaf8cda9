/*
 * Keeps the itinerary options (route type, toll use and a use-default flag) and persists them in
 * the app's default SharedPreferences under the three public keys. The constructor loads them,
 * setters change only this object, and save writes all three back together.
 */
package com.telrinex.mobifine.itinerary;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.Serializable;

public class ItineraryParameters implements Serializable {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = -7816792403079735253L;

    public static final String ITINERARY_TYPE_KEY = "itinerary_type_settings";

    public static final String TOLL_KEY = "itinerary_toll_settings";

    public static final String USE_DEFAULT_SETTINGS_KEY = "itinerary_use_default_settings";

    /**
     * The constructor overwrites these initializers, which only match its read defaults of 0 and
     * false.
     */
    private int itiType = 0;

    private boolean toll = false;

    private boolean useDefaultSettings = false;

    /**
     * Loads the settings from the default shared preferences.
     * 
     * @param context
     */
    public ItineraryParameters(final Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields 0, the type the list adapter labels fastest way, and false for both
        // flags.
        this.itiType = settings.getInt(ITINERARY_TYPE_KEY, 0);
        this.toll = settings.getBoolean(TOLL_KEY, false);
        this.useDefaultSettings = settings.getBoolean(USE_DEFAULT_SETTINGS_KEY, false);
    }

    /**
     * Save the settings.
     * 
     * @param context
     *            context.
     */
    public void save(final Context context) {
        // Only these three keys are written; other entries in the same preferences file stay
        // untouched.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt(ITINERARY_TYPE_KEY, this.itiType);
        editor.putBoolean(TOLL_KEY, this.toll);
        editor.putBoolean(USE_DEFAULT_SETTINGS_KEY, this.useDefaultSettings);
        // commit writes synchronously before returning, so an ItineraryParameters built right
        // after sees the saved values.
        editor.commit();
    }

    /**
     * @return the itiType
     */
    public int getItiType() {
        return this.itiType;
    }

    /**
     * @param itiType
     *            the itiType to set
     */
    public void setItiType(final int itiType) {
        this.itiType = itiType;
    }

    /**
     * @return the toll
     */
    public boolean isToll() {
        return this.toll;
    }

    /**
     * @param toll
     *            the toll to set
     */
    public void setToll(final boolean toll) {
        this.toll = toll;
    }

    /**
     * @return the useDefaultSettings
     */
    public boolean isUseDefaultSettings() {
        return this.useDefaultSettings;
    }

    /**
     * @param useDefaultSettings
     *            the useDefaultSettings to set
     */
    public void setUseDefaultSettings(final boolean useDefaultSettings) {
        this.useDefaultSettings = useDefaultSettings;
    }
}
