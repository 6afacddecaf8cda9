/*
 * Shared integer codes that activities pass to startActivityForResult and setResult, collected in
 * one interface so callers can read them as constants. The values run from 1 to 24 with no
 * repeats, so no request code has the same number as a result code.
 */
package com.telrinex.mobifine.common;

public interface Activities {
    
    /**
     *Request and result codes for startActivityForResult
     */
	public static final int LOGIN_ACTIVITY_CODE = 1;
	public static final int MAIN_SCREEN_ACTIVITY_CODE = 2;
	public static final int ITINERARY_ACTIVITY_CODE = 3;
	public static final int CHOOSE_ADDRESS_ACTIVITY_CODE = 4;
	public static final int POI_ACTIVITY_SELECT_POI_CODE = 5;
        public static final int POI_ACTIVITY_SELECT_ADDRESS_CODE = 6;
        public static final int POI_ACTIVITY_CODE = 7;
        public static final int SHOW_POI_LIST_ACTIVITY_CODE = 8;
        public static final int CULTE_ACTIVITY_CODE = 9;
	public static final int METEO_ACTIVITY_CODE = 10;
	public static final int MAP_MENU_ACTIVITY_CODE = 11;
	/**
	 * Codes named RESULT_ are result codes handed to setResult, as AddReviewTask does with
	 * RESULT_PI_ROW_UPDATED. They take their numbers from the same sequence as the request codes.
	 */
	public static final int RESULT_QUIT = 12;
	public static final int PRACTICAL_ACTIVITY_CODE = 13;
	public static final int SHOW_ROUTE_INFO_ACTIVITY_CODE = 14;
	public static final int NEW_ACCOUNT_ACTIVITY_CODE = 15;
    public static final int RESULT_PI_ROW_UPDATED = 16;
    public static final int SHOW_POI_DETAILS_ACTIVITY_CODE = 17;
    public static final int SHOW_MAP_ACTIVITY_CODE = 18;
    public static final int RESULT_FAVORITE_POI_LIST_CHANGED = 19;
    public static final int RESULT_STREET_OK = 20;
    public static final int TELL_FRIENDS_ACTIVITY_CODE = 21;
    public static final int SHOW_POI_MAP_ACTIVITY_CODE = 22;
    public static final int SHOW_ROUTE_MAP_ACTIVITY_CODE = 23;
    public static final int RESULT_ITINERARY_PARAMETERS_OK = 24;
}
