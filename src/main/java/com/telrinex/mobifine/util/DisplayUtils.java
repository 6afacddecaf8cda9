package com.telrinex.mobifine.util;

import android.app.Activity;
import android.view.Window;
import android.widget.TextView;

import com.telrinex.mobifine.R;

public class DisplayUtils {

	/**
	 * Updates the title bar of the main toolbar.
	 * 
	 * @param activity
	 *            the reference to activity
	 * @param supported
	 *            true if custom window title is supported
	 * @param title
	 *            string resource id of the title
	 */
	public static void setWindowTitle(Activity activity, boolean supported, int title) {
		// The custom title feature must be set before the title view can be found in the window.
		if (supported) {
			// title can be customized
			activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.menu_title);

		}

		// Null when the custom title layout is not in place, so the text is then left unchanged.
		TextView myTitleText = (TextView) activity.findViewById(R.id.myTitle);

		if (myTitleText != null) {
			myTitleText.setText(activity.getText(title));
		}
	}

	/**
	 * Updates the title bar of the main toolbar.
	 * 
	 * @param activity
	 *            the reference to activity
	 * @param supported
	 *            true if custom window title is supported
	 * @param title
	 *            String parameter
	 */
	public static void setWindowTitle(Activity activity, boolean supported, String title) {
		if (supported) {
			// title can be customized
			activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.menu_title);
		}

		TextView myTitleText = (TextView) activity.findViewById(R.id.myTitle);

		if (myTitleText != null) {
			myTitleText.setText(title);
		}
	}

}
