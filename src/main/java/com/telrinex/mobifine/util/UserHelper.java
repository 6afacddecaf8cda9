/*
 * Treats a user as authorized when null, subscribed, or left with at least one subscription day.
 */
package com.telrinex.mobifine.util;

import com.telrinex.mobifine.database.user.User;

public class UserHelper {
	public static boolean isUserAuthorized(User user) {
		if (user == null || user.isSubscribed() || user.getRemainingSubsDays() > 0) {
			return true;
		} else {
			return false;
		}
	}
}
