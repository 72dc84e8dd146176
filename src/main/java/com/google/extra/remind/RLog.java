/*
 * Forwards info and debug messages to Android's log under one fixed tag, with a constant switch
 * gating both.
 */
package com.google.extra.remind;

import android.util.Log;

public class RLog {
	private static final boolean LOG = true;

	public static final String mTag = "RemindOffers:";

	public static void i(String msg) {
		if (LOG) {
			Log.i(mTag, msg);
		}
	}
	
	public static void d(String msg){
		if(LOG){
			Log.d(mTag,msg);
		}
	}

}
