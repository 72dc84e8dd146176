package com.google.extra;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Holds the game activity for the platform helpers, and its advertising id.
 */
public class GameHelper {

	private static GameHelper instance = null;

	private Context mContext = null;
	private final AdvertingIDGetter mAdvertingIDGetter = new AdvertingIDGetter();

	public static synchronized GameHelper getInstance() {
		if (instance == null) {
			instance = new GameHelper();
		}
		return instance;
	}

	public void init(Activity activity) {
		mContext = activity;
		mAdvertingIDGetter.fetch(activity.getApplicationContext());
	}

	public Context getContext() {
		return mContext;
	}

	public AdvertingIDGetter getAdvertingIDGetter() {
		return mAdvertingIDGetter;
	}

	/**
	 * Google Play services' advertising id, read off the main thread. It is "" until it is
	 * known, and stays "" on a device without Play services.
	 */
	public static class AdvertingIDGetter {

		private volatile String adid = "";
		private boolean started = false;

		synchronized void fetch(final Context context) {
			if (started) {
				return;
			}
			started = true;
			new Thread() {
				public void run() {
					try {
						String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
						if (id != null) {
							adid = id;
						}
					} catch (Exception e) {
						Debug.Log("advertising id unavailable: " + e);
					}
				}
			}.start();
		}

		public String getADID() {
			return adid;
		}
	}
}
