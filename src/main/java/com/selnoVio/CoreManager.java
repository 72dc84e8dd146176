/*
 * Starts the core services at application start by initialising the Reminder singleton with the
 * Application; the activity hooks do nothing.
 */
package com.selnoVio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.extra.remind.Reminder;

/**
 * The core module: starts the core services that no other module starts. Lazily created
 * singleton, like the other managers.
 */
public class CoreManager {
	private static CoreManager instance = null;

	/**
	 * getInstance takes no lock, so the instance belongs to whichever thread calls first.
	 */
	public static CoreManager getInstance() {
		if (instance == null) {
			instance = new CoreManager();
		}
		return instance;
	}

	/**
	 * Every app start records the login day, which RemindReceiver expects to find.
	 */
	public void onApplicationCreate(Application application) {
		Reminder.getInstance().init(application);
	}

	public void onActivityCreate(Activity activity) {
		//do nothing
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		//do nothing
	}
}
