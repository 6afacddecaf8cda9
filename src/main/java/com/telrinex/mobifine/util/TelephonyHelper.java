package com.telrinex.mobifine.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.telrinex.mobifine.R;

/**
 * Thin wrappers over TelephonyManager for SIM and cell data.
 */
public class TelephonyHelper {
	/**
	 * This method returns the IMSI number of the sim card.
	 * 
	 * @param context
	 * @return IMSI number, null if cannot get it
	 */
	public static String getImsi(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}

	/**
	 * This method returns the cellId of the phone. .
	 * 
	 * @param context
	 * @return cellId, if not found return -1 to the caller.
	 */
	public static int getCellId(Context context) {
		// -1 is returned when the SIM operator is not in the configured list or no location is
		// available.
		int cellId = -1;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		//Get list of operators from the resources
		String[] operatorNames = context.getResources().getStringArray(R.array.operator_names_array);
		String operatorSimName = getOperatorSimName(context, tm);
		
		boolean operatorFound = false;
		// Matching ignores case; an operator name read as null never matches.
		for (String operatorName : operatorNames) {
			if (operatorName.equalsIgnoreCase(operatorSimName)) {
				operatorFound = true;
			}
		}
		
		if(operatorFound) {
			// The cast assumes a GSM network; a CDMA location would throw here.
			GsmCellLocation loc = (GsmCellLocation) tm.getCellLocation();
			if (loc != null) {
				cellId = loc.getCid();
			}
		}

		return cellId;
	}

	private static String getOperatorSimName(Context context, TelephonyManager tm) {
		return tm.getSimOperatorName();
	}
}
