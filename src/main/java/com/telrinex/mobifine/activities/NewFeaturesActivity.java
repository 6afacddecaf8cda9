/*
 * Full-screen pager of six feature pages, each built by NewFeaturesFragment for its position, with
 * a row of bullet icons marking the current page. When a page is selected, the pager background
 * cross-fades from the previous page's colour to the new one's. The pager is held in a static
 * field so the static onDiscoverBtnClick can move it to the second page from outside the activity.
 */
package com.telrinex.mobifine.activities;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.telrinex.mobifine.R;
import com.telrinex.newFeatures.NewFeaturesFragment;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

public class NewFeaturesActivity extends FragmentActivity {
	/**
	 * Supplies one fragment per position and the same bullet drawable for every indicator icon.
	 */
	private class NewFeaturesViewPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		public NewFeaturesViewPagerAdapter(FragmentManager fm) {
			super(fm);			
		}
		
		@Override
		public Fragment getItem(int position) {
			return NewFeaturesFragment.newInstance(NewFeaturesActivity.this, position);
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}

		@Override
		public int getIconResId(int index) {
				return R.drawable.new_features_activity_bullet;
		}
		
	}
	
	/** The number of pages to show. */
	private static final int NUM_PAGES = 6;
	/** The view pages shown in this activity, bound to it by the corresponding adapter*/
	private static ViewPager viewPager;
	/** the page indicator image line*/
	private IconPageIndicator mIndicator;
	/** The adapter for the viewpager */
	private NewFeaturesViewPagerAdapter mViewPagerAdapter;
	/**
	 * One colour per page, indexed by page position, so its length must stay equal to NUM_PAGES.
	 */
	private int[] backgroundColors = {0xff5268a0, 0xff08a300, 0xff3168aa, 0xffed7500, 0xff3d548f, 0xff5268a0};
	private int previousPosition = 0;
	
	/**
	 * Jumps to index 1, the second page; it relies on onCreate having set the static viewPager
	 * first.
	 */
	public static void onDiscoverBtnClick() {
		viewPager.setCurrentItem(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the window feature cannot be
		// applied.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.new_features_activity);
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPagerAdapter = new NewFeaturesViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mViewPagerAdapter);
		
		mIndicator = (IconPageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(viewPager);
        // The listener is set on the indicator, which receives the pager's page changes after
        // setViewPager and forwards them here.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Moving from page 0 to page 2, for example, fades 0xff5268a0 into 0xff3168aa over
				// 200 ms; previousPosition is then updated so the next fade starts from page 2's
				// colour.
				ColorDrawable[] color = {new ColorDrawable(backgroundColors[previousPosition]), new ColorDrawable(backgroundColors[position])};
				TransitionDrawable trans = new TransitionDrawable(color);
				viewPager.setBackgroundDrawable(trans);
				trans.startTransition(200);
				previousPosition = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
}
