package com.google.dmservice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the payments that succeeded, kept in SharedPreferences.
 */
public class Payment {

	private static final String PREFERENCE_PAYMENT = "Payment";
	private static final String KEY_PAY_TIMES = "PayTimes";

	public static int getPayTimes(Context context) {
		return context.getSharedPreferences(PREFERENCE_PAYMENT, Context.MODE_PRIVATE).getInt(KEY_PAY_TIMES, 0);
	}

	/**
	 * Counts one more successful payment.
	 */
	public static synchronized void addPayTimes(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_PAYMENT, Context.MODE_PRIVATE);
		preferences.edit().putInt(KEY_PAY_TIMES, preferences.getInt(KEY_PAY_TIMES, 0) + 1).commit();
	}
}
