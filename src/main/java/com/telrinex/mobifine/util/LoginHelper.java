/*
 * Validates login numbers and passwords, and converts a local number to the international form
 * that the same checks accept.
 */
package com.telrinex.mobifine.util;

public class LoginHelper {
	public static boolean isValidLogin(String login) {
		if (login == null || "".equals(login) || !LoginHelper.isValidMsisdn(login) || !LoginHelper.isNumeric(login)) {
			return false;
		} else {
			return true;
		}
	}

	private static boolean isValidMsisdn(String msisdn) {
		// Accepts 12 characters starting with 2126, or 10 characters starting with 06.
		if (msisdn.startsWith("2126") && msisdn.length() == 12 || msisdn.startsWith("06") && msisdn.length() == 10) {
			return true;
		}
		return false;
	}

	private static boolean isNumeric(String msisdn) {
		boolean parsed = false;
		try {
			Long.parseLong(msisdn);
			parsed = true;
		} catch (Exception e) {

		}
		return parsed;
	}

	public static boolean isValidPassword(String password) {
		return !"".equals(password.trim());
	}

	public static String getLongNumber(String msisdn) {
		String ret = msisdn;
		if (msisdn.startsWith("06")) {
			// Example: 0612345678 drops its leading 0 and gains 212, giving 212612345678, which
			// still passes isValidMsisdn.
			ret = "212" + msisdn.substring(1);
		}
		return ret;
	}
}
