/*
 * Stand-in for the ViewPagerIndicator library's IconPagerAdapter: only the members MobiFine
 * calls. Implemented by a ViewPager's adapter to give each page's indicator icon.
 */
package com.viewpagerindicator;

public interface IconPagerAdapter {

	int getIconResId(int index);

	int getCount();
}
