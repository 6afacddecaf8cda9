/*
 * Shows the Parcelable array passed in the "data" extra as a filterable list. A tap returns the
 * row's tag as "userChoice", echoes the caller's "choiceType" and finishes with RESULT_OK. The
 * action-bar search view filters the adapter as the user types. An empty array shows an empty
 * view, with no adapter and no click handling.
 */
package com.telrinex.mobifine.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.MobiFineActivity;

public class SelectFromListActivity extends MobiFineActivity
{

	public static final int SELECT_CITY = 0;
	/**
	 * Stays null when the data array is empty, which the search listener checks for.
	 */
	private CustomFilterArrayAdapter<Parcelable> listAdapter;
	
	/** The search view widget. */
	private SearchView searchViewWidget;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		 Parcelable[] data = extras.getParcelableArray("data");

		if (data.length >0)
		{
			/* We initialize all our widgets, and enable our listener,
			* when the context's data are not empty.
			*/
			setContentView(R.layout.select_from_list_menu);
			
			ListView lv = (ListView) findViewById(R.id.select_from_list_listview);

			// The click handler reads each row view's tag as the chosen Parcelable, so the
			// adapter's row views must carry one.
			listAdapter = new CustomFilterArrayAdapter<Parcelable>(this, R.layout.simple_list_item, data);
			lv.setAdapter(listAdapter);
			lv.setTextFilterEnabled(true);
			
			lv.setHeaderDividersEnabled(true);
			lv.setFooterDividersEnabled(true);
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Intent resultIntent = new Intent();
					Bundle extras = getIntent().getExtras();
					// The row's tag is returned rather than data[position], since positions count
					// the adapter's current rows and those change under a filter.
					resultIntent.putExtra("userChoice", (Parcelable)view.getTag());
					// Bundle.getInt returns 0 when the caller passed no "choiceType".
					resultIntent.putExtra("choiceType",extras.getInt("choiceType"));
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
				}
			});
		}
		else
		{
			// With no items, only the empty view is shown; no adapter and no listener are created.
			setContentView(LayoutInflater.from(this).inflate(R.layout.empty_view, null));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.actionbar_list_filter_menu, menu);
		
		final MenuItem searchItem = menu.findItem(R.id.menu_search);
		// The action view is fetched through MenuItemCompat because the menu item holds a
		// support-library SearchView.
		searchViewWidget = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchViewWidget.setQueryHint(getString(R.string.search_hint));
		
		searchViewWidget.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
				// Submitting only hides the keyboard; returning false leaves the default submit
				// handling in place.
				inputManager.hideSoftInputFromWindow(searchViewWidget.getWindowToken(), 0);
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText)
			{
				// With empty data listAdapter is never built and there is nothing to filter.
				if (listAdapter != null)
				{
					// Every change to the text re-runs the filter on the adapter's full data, so
					// clearing the text shows all items again.
					listAdapter.getFilter().filter(newText);
				}
				return false;
			}
		});
		
		return true;
	}
}
