/*
 * Builds the rows of a settings list shown in an Android ListView. Positions 0 to 3 form an
 * itinerary section and positions 4 to 7 a general section, and each position matches one of the
 * tag constants. getView switches on the position and inflates a header, menu-item or checkbox
 * row. It fills that row from the itinerary selection bean or from two counters that callers push
 * in through setters. Rows read those counters only when they are built, so after a change the
 * list must rebuild its rows for the new values to show. When general parameters are hidden,
 * getCount stops at 4 and only the itinerary section appears.
 */
package com.telrinex.mobifine.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.itinerary.ItinerarySelectionBean;
import com.robert.maps.applib.utils.Ut;

public class SettingsListAdapter extends BaseAdapter {

	/**
	 * Tags double as list positions: getView switches on the position, so each value must equal
	 * the row index it draws and both sections must stay contiguous.
	 */
	public static final int ITINERARY_HEADER_TAG = 0;
	public static final int ITINERARY_TYPE_VIEW_TAG = 1;
	public static final int ITINERARY_TOLL_VIEW_TAG = 2;
	public static final int ITINERARY_USE_DEFAULT_SETTINGS_VIEW_TAG = 3;

	public static final int GENERAL_HEADER_TAG = 4;
	public static final int CLEAR_SEARCH_HISTORY_TAG = 5;
	public static final int EMPTY_MAP_FILE_CACHE_TAG = 6;
	public static final int UPDATE_NICKNAME_TAG = 7;

	/**
	 * These counts must match the number of tags in each section; getCount adds them, giving 4
	 * rows when general settings are hidden and 8 otherwise.
	 */
	private static final int itineraryParametersViewCount = 4; // 4 view for
																// the
																// "itinerary settings"
																// section
	private static final int generalParametersViewCount = 4; // 4 view for the
															// "general settings"
															// section

	private LayoutInflater inflater;
	private ItinerarySelectionBean selectionBean;
	private boolean hideGeneralParameters;
	/**
	 * -1 marks a size not yet computed; getView shows a pending text until setCacheFolderSize
	 * stores a real value.
	 */
	private long cacheFolderSize = -1;
	private int searchHistoryEntriesNumber = 0;

	public SettingsListAdapter(Context context,
			ItinerarySelectionBean selectionBean, boolean hideGeneralParameters) {
		inflater = LayoutInflater.from(context);
		this.selectionBean = selectionBean;
		this.hideGeneralParameters = hideGeneralParameters;
	}

	public int getCount() {
		/*
		 * This adapter has 8 view elements (2 headers, 4 menu items and 2
		 * CheckBoxes)
		 */
		return hideGeneralParameters ? itineraryParametersViewCount
				: itineraryParametersViewCount + generalParametersViewCount;
	}

	/**
	 * Items carry no data of their own: the item and its id are just the position, since getView
	 * builds every row from the position alone.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each call inflates a new row for a known tag; the passed convertView is returned as-is only
	 * for a position outside the known tags.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (position) {
		case ITINERARY_HEADER_TAG:
			convertView = inflater.inflate(R.layout.header, null);
			((TextView) convertView)
					.setText("Param\u00e8tres d'tin\u00e9raire");
			convertView.setClickable(false);
			break;
		case ITINERARY_TYPE_VIEW_TAG:
			convertView = inflater.inflate(R.layout.menu_item, null);
			((TextView) convertView.findViewById(R.id.menu_item_title))
					.setText(R.string.itinerary_type_title);
			TextView descText = (TextView) convertView
					.findViewById(R.id.menu_item_description);
			// The description is a string resource id chosen from the stored itinerary type, not
			// free text.
			descText.setText(getSelectedItineraryType(selectionBean));
			break;
		case ITINERARY_TOLL_VIEW_TAG:
			convertView = inflater.inflate(R.layout.list_item_checkbox, null);
			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.menu_checkbox);
			// The checkbox state mirrors the toll flag of the bean's itinerary parameters at the
			// moment the row is built.
			checkBox.setChecked(selectionBean.getItineraryParameters()
					.isToll());
			break;
		case ITINERARY_USE_DEFAULT_SETTINGS_VIEW_TAG:
			convertView = inflater.inflate(R.layout.list_item_checkbox, null);
			((TextView) convertView.findViewById(R.id.menu_item_title))
					.setText(R.string.itinerary_use_default_settings_title);
			((TextView) convertView.findViewById(R.id.menu_item_description))
					.setText(R.string.itinerary_use_default_settings_description);
			checkBox = (CheckBox) convertView.findViewById(R.id.menu_checkbox);
			checkBox.setChecked(selectionBean.getItineraryParameters()
					.isUseDefaultSettings());
			break;
		case GENERAL_HEADER_TAG:
			convertView = inflater.inflate(R.layout.header, null);
			((TextView) convertView)
					.setText("G\u00e9n\u00e9ral");
			convertView.setClickable(false);
			break;
		case CLEAR_SEARCH_HISTORY_TAG:
			convertView = inflater.inflate(R.layout.menu_item, null);
			((TextView) convertView.findViewById(R.id.menu_item_title))
					.setText(R.string.clear_history);
			TextView descriptionText = (TextView) convertView
					.findViewById(R.id.menu_item_description);
			// The count comes from setSearchHistoryEntriesNumber; with 3 stored entries the second
			// line reads "3 entrée(s)".
			descriptionText.setText("Efface l'historique de recherche rapide.\n"+searchHistoryEntriesNumber+" entrée(s)");
			break;
		case EMPTY_MAP_FILE_CACHE_TAG:
			convertView = inflater.inflate(R.layout.menu_item, null);
			((TextView) convertView.findViewById(R.id.menu_item_title))
					.setText("Vider le cache de la cartographie");
			descriptionText = (TextView) convertView.findViewById(R.id.menu_item_description);
			
			// Shows a pending message while the size is still -1; otherwise shows the size passed
			// through Ut.formatSize.
			descriptionText.setText(cacheFolderSize==-1?"Calcul en cours ...":"Taille occupé par le cache "+Ut.formatSize(cacheFolderSize));
			break;
		case UPDATE_NICKNAME_TAG:
			convertView = inflater.inflate(R.layout.menu_item, null);
			((TextView) convertView.findViewById(R.id.menu_item_title))
					.setText(R.string.nick_name_update);
			((TextView) convertView.findViewById(R.id.menu_item_description))
					.setText("Mise \u00e0 jour du surnom utilis\u00e9 pour noter les pois");
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Maps itinerary type 0, 1 and 2 to the fastest, shortest and pedestrian strings; any other
	 * value, such as 5, yields the generic type description.
	 */
	private int getSelectedItineraryType(ItinerarySelectionBean selectionBean) {
		int descId;

		switch (selectionBean.getItineraryParameters().getItiType()) {
		case 0:
			descId = R.string.itinerary_type_fastest_way;
			break;

		case 1:
			descId = R.string.itinerary_type_shortest_way;
			break;

		case 2:
			descId = R.string.itinerary_type_pedestrian;
			break;
		default:
			descId = R.string.itinerary_type_description;
			break;
		}

		return descId;
	}

	/**
	 * Only stores the count; rows already on screen keep their old text until they are rebuilt.
	 */
	public void setSearchHistoryEntriesNumber(int searchHistoryEntriesNumber) {
		this.searchHistoryEntriesNumber = searchHistoryEntriesNumber;
	}

	public int getSearchHistoryEntriesNumber() {
		return searchHistoryEntriesNumber;
	}

	/**
	 * Storing the measured size replaces the pending text on the next rebuild; storing -1 again
	 * brings the pending text back.
	 */
	public void setCacheFolderSize(long cacheFolderSize) {
		this.cacheFolderSize = cacheFolderSize;
	}

	public long getCacheFolderSize() {
		return cacheFolderSize;
	}

}
