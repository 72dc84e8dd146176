/*
 * Forwards both start-up callbacks to VigameLoader after the superclass call, so the base context
 * is attached before the loader sees it.
 */
package com.selnoVio;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: hands its start to VigameLoader, which binds the modules.
 */
public class VigameApplication extends Application {
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		VigameLoader.attachBaseContext(this, base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		VigameLoader.onCreate(this);
	}
}
