/*
 * Integer IDs passed to Activity.showDialog and removeDialog across the app. Fields of an
 * interface are implicitly public, static and final.
 */
package com.telrinex.mobifine.common;

public interface Dialogs {
	
	/**
	 * Each ID must stay distinct, because Activity keys its managed dialogs by this number.
	 */
	public int QUIT_DIALOG_ID = 0;
	public int WRONG_PASSWORD_DIALOG_ID = 1;
	/**
	 * No ID is declared for 2.
	 */
	public int DATE_DIALOG_ID = 3;
	public int ITINERARY_TYPE = 4;
	public int CONNEXION_ERROR_DIALOG_ID = 5;
	public int CONNEXION_IN_PROGRESS_DIALOG_ID = 6;
	public int CHANGE_PASSWORD_OK_DIALOG_ID = 7;
	public int LOCATION_ERROR_DIALOG_ID = 8;
	public int ABOUT_DIALOG_ID = 9;
	public int RESET_PASSWORD_OK_DIALOG_ID=10;
	/**
	 * No ID is declared for 11; 12 is declared at the end of the list as ACCOUNT_CREATION_ERROR.
	 */
	public int SUBSCRIBE_OK_DIALOG_ID=13;
	public int RESET_PASSWORD_CONNEXION_ERROR_DIALOG_ID = 14;
	public int REPORT_ABUSE_OK = 15;
	public int UPDATE_OPTIONAL_DIALOG_ID = 16;
	public int UPDATE_MANDATORY_DIALOG_ID = 17;
	public int SUBSCRIBE_AUTO_RECHARGE_ACTIVATION_OK_DIALOG_ID = 18;
	public int SUBSCRIBE_AUTO_RECHARGE_DEACTIVATION_OK_DIALOG_ID = 19;
	public int DOWNLOAD_PROGRESS_BAR_ID = 20;
	public int RESTO_CATEGORY = 21;
	public int HOTEL_CATEGORY = 22;
	public int CHECKBOX_LIST_DIALOG = 23;
	public int BANK_CATEGORY = 24;
	public int TELL_ABOUT_OK_DIALOG_ID = 25;
	public int DOCTOR_CATEGORY = 26;
	public int UPDATE_NICKNAME_DIALOG = 27;
	public int NICK_NAME_UPDATE_OK = 28;
	public int NICK_NAME_MUST_BE_FILLED = 29;
	public int UNKNOWN_ERROR = 30;
	public int DOWNLOAD_TILES_SUMMARY_ID = 31;
	public int DOWNLOAD_MAP_NAME_DIALOG_ID = 32;

	/**
	 * The numbering continues from 32 across this blank line.
	 */
	public int MAP_NAME_EXISTS_DIALOG_ID = 33;
	public int MAP_NAME_MANDATORY_DIALOG_ID = 34;
	public int DELETE_MAP_DIALOG_ID = 35;
	public int RENAME_MAP_DIALOG_ID = 36;
	public int CHOOSE_STREET_DIALOG_ID = 37;
	public int CHOOSE_CITY_DIALOG_ID = 38;
	public int CLEAR_HISTORY_DIALOG_ID = 39;
	public int SHOPPING_CATEGORY = 40;
	public int TRANSPORT_CATEGORY = 41;
	public int EMPTY_FILE_CACHE_DIALOG_ID = 42;
	public int DELETE_OLD_APP_DIALOG_ID = 43;
	public int LOCATION_SERVICE_DIALOG_ID = 44;
	/**
	 * Declared last but numbered 12, so it fills a gap in the sequence rather than extending it.
	 */
	public int ACCOUNT_CREATION_ERROR = 12;
}
