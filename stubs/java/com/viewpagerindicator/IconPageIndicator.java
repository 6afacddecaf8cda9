/*
 * Stand-in for the ViewPagerIndicator library's IconPageIndicator: only the members MobiFine
 * calls. A row of the adapter's page icons; the current page's icon is in the selected state.
 * It becomes the ViewPager's page change listener and passes the events on to its own listener.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout mIconsLayout;
	private ViewPager.OnPageChangeListener mListener;

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mIconsLayout = new LinearLayout(context);
		addView(mIconsLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	/** Shows one icon per page of the pager's adapter, which must be an IconPagerAdapter. */
	public void setViewPager(ViewPager viewPager) {
		viewPager.setOnPageChangeListener(this);
		IconPagerAdapter adapter = (IconPagerAdapter) viewPager.getAdapter();
		mIconsLayout.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(adapter.getIconResId(i));
			mIconsLayout.addView(icon);
		}
		select(viewPager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private void select(int position) {
		for (int i = 0; i < mIconsLayout.getChildCount(); i++) {
			View icon = mIconsLayout.getChildAt(i);
			icon.setSelected(i == position);
			if (i == position)
				smoothScrollTo(icon.getLeft() - (getWidth() - icon.getWidth()) / 2, 0);
		}
	}

	@Override
	public void onPageSelected(int position) {
		select(position);
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}
}
