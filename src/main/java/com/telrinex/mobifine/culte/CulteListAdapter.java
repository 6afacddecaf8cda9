/*
 * Backs a fixed three-row list: a my-position checkbox, a city row and a date row. Each row is
 * built fresh from a shared CulteSelectionBean on every getView call. showMyPos hides the first
 * row but keeps its space. The city row is disabled while the bean's position flag is set.
 */
package com.telrinex.mobifine.culte;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telrinex.mobifine.R;

public class CulteListAdapter extends BaseAdapter {
	
	/**
	 * Row positions; getView's switch and viewCount rely on these three values being 0, 1 and 2.
	 */
	public static final int CHOOSE_MY_POSITION_TAG = 0;
	public static final int CHOOSE_CITY_VIEW_TAG = 1;
	public static final int CHOOSE_DATE_VIEW_TAG = 2;
	
	private static final int viewCount = 3;

	private LayoutInflater inflater;
	private CulteSelectionBean selectionBean;
	
	private boolean showMyPos;
	
	public CulteListAdapter(Context context, CulteSelectionBean selectionBean, boolean showMyPos) {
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
		// Returns the position itself, boxed as an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup viewGroup) {
		// The recycled view v is ignored and a new row is inflated each time, so edits to the bean
		// show on the next redraw.
		switch (position) {
			case CHOOSE_MY_POSITION_TAG:
				v = inflater.inflate(R.layout.list_item_checkbox, null);
				CheckBox mypos = (CheckBox)v.findViewById(R.id.menu_checkbox);
				mypos.setChecked(selectionBean.isMypos());
				
				TextView titleText = (TextView)v.findViewById(R.id.menu_item_title);
				titleText.setText(R.string.main_menu_my_position);
				
				TextView descriptionText = (TextView)v.findViewById(R.id.menu_item_description);
				descriptionText.setText("Choisir votre position comme adresse");
				
				if(!showMyPos){
					// INVISIBLE rather than GONE keeps the row's space, so the city row still sits
					// at position 1.
					v.setVisibility(View.INVISIBLE);
				}
				
				break;
				
			case CHOOSE_CITY_VIEW_TAG:
				
				v = inflater.inflate(R.layout.menu_item, null);

				TextView cityTitleTxt = (TextView)v.findViewById(R.id.menu_item_title);
				cityTitleTxt.setText("Ville");
				
				TextView cityAddTxt = (TextView)v.findViewById(R.id.menu_item_description);
				// getCity must not be null; an empty city shows the prompt text instead.
				cityAddTxt.setText(selectionBean.getCity().equals("")? "Veuillez choisir une ville" : selectionBean.getCity());
				
				// Only the enabled and clickable flags change here; the checkbox state comes from
				// the bean when the row is built.
				if(selectionBean.isMypos()){
					v.setEnabled(false);
					v.setClickable(false);
				}
				
				break;
				
			case CHOOSE_DATE_VIEW_TAG:
				
				v = inflater.inflate(R.layout.menu_item, null);

				TextView dateTitleTxt = (TextView)v.findViewById(R.id.menu_item_title);
				dateTitleTxt.setText("Date");
				
				TextView dateAddTxt = (TextView)v.findViewById(R.id.menu_item_description);
				dateAddTxt.setText(selectionBean.getFormattedDate());
				
				
				break;
		}
		
		return v;
	}

}
