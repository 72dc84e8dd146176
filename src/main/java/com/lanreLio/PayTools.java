package com.lanreLio;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Operator helpers for the pay module. Operator types: 1 China Mobile, 2 China Unicom,
 * 3 China Telecom, 0 otherwise.
 */
public class PayTools {

	/**
	 * The operator type of the SIM card, from its MCC+MNC; 0 with no SIM.
	 */
	public static int getSimType(Context context) {
		if (context == null) return 0;
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null ? 0 : operatorType(manager.getSimOperator());
	}

	/**
	 * The operator type of the network the phone is registered on.
	 */
	public static int getOperator(Context context) {
		if (context == null) return 0;
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null ? 0 : operatorType(manager.getNetworkOperator());
	}

	/**
	 * Market pay is preferred when no operator billing can be had: there is an activity to pay in
	 * and its SIM belongs to none of the three operators (or there is no SIM).
	 */
	public static boolean isMarketPayPreferred(Activity activity) {
		return activity != null && getSimType(activity) == 0;
	}

	private static int operatorType(String mccMnc) {
		if (mccMnc == null) return 0;
		if (mccMnc.equals("46000") || mccMnc.equals("46002") || mccMnc.equals("46004")
				|| mccMnc.equals("46007") || mccMnc.equals("46008")) {
			return 1;
		}
		if (mccMnc.equals("46001") || mccMnc.equals("46006") || mccMnc.equals("46009")) {
			return 2;
		}
		if (mccMnc.equals("46003") || mccMnc.equals("46005") || mccMnc.equals("46011")) {
			return 3;
		}
		return 0;
	}
}
