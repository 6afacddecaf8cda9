// Stand-in for RMaps' com.robert.maps.applib.utils.Ut: only the members MobiFine calls.
package com.robert.maps.applib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class Ut {
	/** Message what: a tile or track arrived, redraw the map. */
	public static final int MAPTILEFSLOADER_SUCCESS_ID = 1000;
	/** Message what: obj holds a text to show to the user. */
	public static final int ERROR_MESSAGE = 1004;

	public static void d(final String str) {
		Log.d("RMaps", str);
	}

	/** A size in bytes as text, e.g. 1536 gives "1.5 Ko" and 0 gives "0 o". */
	public static String formatSize(final double aSize) {
		if (aSize < 1024)
			return String.format("%.0f o", aSize);
		if (aSize < 1024 * 1024)
			return String.format("%.1f Ko", aSize / 1024);
		if (aSize < 1024 * 1024 * 1024)
			return String.format("%.1f Mo", aSize / (1024 * 1024));
		return String.format("%.1f Go", aSize / (1024 * 1024 * 1024));
	}

	/** The versionName of the application, or "" when it cannot be read. */
	public static String getAppVersion(final Context ctx) {
		try {
			final String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
