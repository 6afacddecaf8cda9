package com.telrinex.newFeatures;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.NewFeaturesActivity;

/**
 * One page of the "what's new" pager: a title and a text, on the page colour painted by
 * NewFeaturesActivity. The first page also has a button that goes on to the second.
 */
public class NewFeaturesFragment extends Fragment {

	private static final String ARG_POSITION = "position";

	/**
	 * The page index travels in the arguments, so the pager can rebuild the fragment.
	 */
	public static Fragment newInstance(Context context, int position) {
		NewFeaturesFragment fragment = new NewFeaturesFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int position = getArguments().getInt(ARG_POSITION);
		View view = inflater.inflate(R.layout.new_features_page, container, false);
		((TextView) view.findViewById(R.id.new_features_title)).setText(getResources().getStringArray(R.array.new_features_titles)[position]);
		((TextView) view.findViewById(R.id.new_features_text)).setText(getResources().getStringArray(R.array.new_features_texts)[position]);
		if (position == 0) {
			Button discoverButton = (Button) view.findViewById(R.id.new_features_discover);
			discoverButton.setVisibility(View.VISIBLE);
			discoverButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NewFeaturesActivity.onDiscoverBtnClick();
				}
			});
		}
		return view;
	}
}
