/*
 * Builds a fixed two-row list for choosing the weather location: row 0 is a checkbox for the
 * current position, and row 1 shows the chosen city or a prompt. Each getView call reads the
 * shared selection bean, so rows show its state as of their last redraw, and a checked position
 * disables the city row.
 */
package com.telrinex.mobifine.meteo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telrinex.mobifine.R;

public class MeteoListAdapter extends BaseAdapter {

	private MeteoSelectionBean selectionBean;

	private LayoutInflater inflater;
	/**
	 * getCount always returns this, so both rows exist even when showMyPos is false.
	 */
	private static final int viewCount = 2;

	public static final int CHOOSE_MY_POSITION_TAG = 0;
	public static final int CHOOSE_CITY_VIEW_TAG = 1;

	private boolean showMyPos;

	public MeteoListAdapter(Context context, MeteoSelectionBean selectionBean, boolean showMyPos) {
		inflater = LayoutInflater.from(context);
		this.showMyPos = showMyPos;
		this.selectionBean = selectionBean;
	}

	@Override
	public int getCount() {
		return viewCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (position) {
			case CHOOSE_MY_POSITION_TAG:
				// A new row is inflated on every call rather than reusing convertView, so the
				// checkbox state comes only from the bean.
				convertView = inflater.inflate(R.layout.list_item_checkbox, null);

				final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.menu_checkbox);

				checkBox.setChecked(selectionBean.isMypos());
				((TextView) (convertView.findViewById(R.id.menu_item_title))).setText(R.string.main_menu_my_position);
				((TextView) (convertView.findViewById(R.id.menu_item_description))).setText("Choisir votre position comme adresse");

				// INVISIBLE rather than GONE keeps row 0's space, so the city row still appears
				// second.
				if(!this.showMyPos)
					convertView.setVisibility(View.INVISIBLE);

				break;
			case CHOOSE_CITY_VIEW_TAG:
				convertView = inflater.inflate(R.layout.menu_item, null);
				((TextView) (convertView.findViewById(R.id.menu_item_title))).setText("Ville");

				TextView descriptionText = ((TextView) (convertView.findViewById(R.id.menu_item_description)));
				// An empty city, the bean's default, shows the prompt instead; a null city would
				// make equals throw.
				descriptionText.setText((selectionBean.getCity().equals("")) ? "Veuillez choisir une ville" : selectionBean.getCity());

				// The city row is disabled while the current position is selected
				if(selectionBean.isMypos()) {
					convertView.setEnabled(false);
					convertView.setClickable(false);
				}
				break;
		}
		return convertView;
	}
}
