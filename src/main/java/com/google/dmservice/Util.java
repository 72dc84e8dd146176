package com.google.dmservice;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Device and app values for platform.Utils. The phone values come from the telephony service and
 * are null when unknown, not permitted, or after the user refused READ_PHONE_STATE; the app's own
 * ids come from the manifest's meta-data.
 */
public class Util {

	/** The game activity, set by VigameLoader. */
	public static Context context = null;

	private static boolean readPhoneDenied = false;

	/**
	 * The user refused READ_PHONE_STATE: the phone getters answer null from now on.
	 */
	public static void permissionReadPhoneDenied() {
		readPhoneDenied = true;
	}

	private static TelephonyManager getTelephony() {
		if (context == null || readPhoneDenied) {
			return null;
		}
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String gbmcGetActiveImsi() {
		try {
			TelephonyManager tm = getTelephony();
			return tm == null ? null : tm.getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	public static String gbmcGetImei() {
		try {
			TelephonyManager tm = getTelephony();
			return tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String gbmcGetPhoneNum() {
		try {
			TelephonyManager tm = getTelephony();
			return tm == null ? null : tm.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String gbmcGetLocalMacAddress() {
		if (context == null) {
			return null;
		}
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			return info == null ? null : info.getMacAddress();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String gbmcGetSwLSN() {
		return getMetaData("com.vigame.sdk.lsn");
	}

	public static String gbmcGetProjectId() {
		return getMetaData("com.vigame.sdk.prjid");
	}

	public static String gbmcGetProductId() {
		return getMetaData("com.vigame.sdk.appid");
	}

	/**
	 * A meta-data value of the application in the manifest, or "" when it is absent.
	 */
	private static String getMetaData(String key) {
		if (context == null) {
			return "";
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null) {
				return String.valueOf(info.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
