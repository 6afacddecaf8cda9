package com.telrinex.mobifine.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.telrinex.mobifine.util.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List adapter showing each item's toString() in the row layout, whose root is a TextView. Each
 * row carries its item as tag, so click listeners read the item from the view, which stays right
 * while the list is filtered. The filter keeps the items whose text contains the query, ignoring
 * case and accents, as PoiListAdapter does.
 */
public class CustomFilterArrayAdapter<T> extends BaseAdapter implements Filterable {

	private LayoutInflater mInflater;

	private int resource;

	private List<T> items;

	private ItemFilter mFilter;

	/**
	 * Contient la liste originale non filtrée.
	 */
	private ArrayList<T> mOriginalValues;

	/**
	 * Lock utilisé pour modifier la liste originale.
	 */
	private final Object mLock = new Object();

	public CustomFilterArrayAdapter(Context context, int resource, T[] items) {
		this.mInflater = LayoutInflater.from(context);
		this.resource = resource;
		this.items = Arrays.asList(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView == null ? mInflater.inflate(resource, parent, false) : convertView);
		T item = getItem(position);
		view.setText(item.toString());
		view.setTag(item);
		return view;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ItemFilter();
		}
		return mFilter;
	}

	private class ItemFilter extends Filter {
		/**
		 * Runs off the UI thread; the first call snapshots the current list as the unfiltered
		 * source for every later query.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<T>(items);
				}
			}

			if (prefix == null || prefix.length() == 0) {
				ArrayList<T> list;
				synchronized (mLock) {
					list = new ArrayList<T>(mOriginalValues);
				}
				results.values = list;
				results.count = list.size();
			} else {
				String prefixString = StringHelper.withoutAccents(prefix.toString().toLowerCase());

				final ArrayList<T> values = mOriginalValues;
				final int count = values.size();

				final ArrayList<T> newValues = new ArrayList<T>(count);

				for (int i = 0; i < count; i++) {
					T value = values.get(i);
					String valueText = StringHelper.withoutAccents(value.toString().toLowerCase());

					if (valueText.contains(prefixString)) {
						newValues.add(value);
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			items = (List<T>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
