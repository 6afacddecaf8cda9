/*
 * Stand-in for the com.sakaroz CustomAlertDialog: only the members MobiFine calls. Every method
 * the app uses (setTitle, setMessage, setButton, setView, setIcon, show...) is AlertDialog's own.
 */
package com.sakaroz;

import android.app.AlertDialog;
import android.content.Context;

public class CustomAlertDialog extends AlertDialog {

	public CustomAlertDialog(Context context) {
		super(context);
	}
}
