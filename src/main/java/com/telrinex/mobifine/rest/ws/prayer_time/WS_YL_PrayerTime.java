/*
 * Two prayer-time lookups from a LocAdress, one by position and one by city; both may throw.
 */
package com.telrinex.mobifine.rest.ws.prayer_time;

import com.telrinex.mobifine.rest.ws.map.LocAdress;

public interface WS_YL_PrayerTime {
	public Yl_PrayerTimeResult getPrayerTimeFromPos(LocAdress address) throws Exception ;
	public Yl_PrayerTimeResult getPrayerTimeFromCity(LocAdress address) throws Exception ;
}
