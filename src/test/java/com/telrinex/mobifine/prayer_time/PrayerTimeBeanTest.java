/*
 * Checks that a prayer-time text from the server is parsed into a city name and a map from prayer
 * name to time.
 */
package com.telrinex.mobifine.prayer_time;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimeBeanTest {

	@Test
	public void readsCityAndTimesFromTheServerText() {
		PrayerTimeBean bean = new PrayerTimeBean(
				"HORAIRES DE PRIERE CASABLANCA 18/12/2026: Fajr: 06h41 Dohr: 13h27");
		// The city comes back with only its first letter upper case and a trailing space.
		assertEquals("Casablanca ", bean.getCityName());
		assertEquals("06h41", bean.getPrayers().get("Fajr"));
		assertEquals("13h27", bean.getPrayers().get("Dohr"));
	}
}
