/*
 * Yields localized weekday names in a cycle, 1 for Sunday through 7 for Saturday, starting from
 * the day passed in and moving one day per call.
 */
package com.telrinex.mobifine.util;

import android.content.Context;

import com.telrinex.mobifine.R;

import java.util.HashMap;
import java.util.Map;

public class Day {
	
	Map<Integer, String> days = new HashMap<Integer, String>(7);
	
	private int day;
	
	public Day(int aDay, Context context) {
		day = aDay;
		days.put(new Integer(1), context.getText(R.string.sunday).toString());
		days.put(new Integer(2), context.getText(R.string.monday).toString());
		days.put(new Integer(3), context.getText(R.string.tuesday).toString());
		days.put(new Integer(4), context.getText(R.string.wednesday).toString());
		days.put(new Integer(5), context.getText(R.string.thursday).toString());
		days.put(new Integer(6), context.getText(R.string.friday).toString());
		days.put(new Integer(7), context.getText(R.string.saturday).toString());
	}

	public String nextDay() {
		// Wraps after Saturday: day 8 becomes 0 and then 1, so the call after Saturday returns
		// Sunday.
		day %= 8;
		if (day == 0) {
			day++;
		}
		String currentDay = days.get(new Integer(day));
		day++;
		return currentDay;
	}
}
