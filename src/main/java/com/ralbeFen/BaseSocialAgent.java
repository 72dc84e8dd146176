/*
 * The base for social platform agents that SocialManager builds by class name. Abstract methods
 * cover platform id, support, install and login state, login, user info, sharing and permission
 * requests. Optional features and Activity lifecycle hooks default to doing nothing or returning
 * null or false. An agent joins SocialManager's list only by running the callback passed to init.
 */
package com.ralbeFen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import java.util.HashMap;

public abstract class BaseSocialAgent {
	protected Activity activity = null;
	
	/**
	 * This default only stores the Activity and never runs callback, so a subclass must call
	 * callback.run() itself to be registered.
	 */
	public void init(Activity activity, Runnable callback) {
		this.activity = activity;
	}
	public String getAgentName() { return null; }
	public void configure(HashMap<String, String> data) {}
	
	public abstract int getPlatformId();
	public abstract boolean isSupported();
	public abstract boolean isInstalled();
	/**
	 * Defaults to false; SocialManager.isPlatformReady returns this value unchanged.
	 */
	public Boolean isAvailable() { return false; }
	public abstract boolean isLoggedIn();
	public abstract void requestPermission();
	public abstract void login(SocialCallback callback);
	public void loginWithPlatform(int platformData, SocialCallback callback) {};
	public void logout() {};
	public abstract SocialResult getUserInfo();
	public abstract SocialResult getAccountInfo();
	public void sendEvent(HashMap<String, String> data) {};
	public abstract void updateUserInfo(SocialCallback callback, int appfriends);
	public abstract void updateUserInfo(SocialCallback callback);
	public abstract void share(HashMap<String, String> data, SocialCallback callback);
	public void sendMessage(String title, String content) {};
	public void invite(HashMap<String, String> data, SocialCallback callback) {};
	public abstract void askPermission(int askId, String[] permissions, String title, String content, SocialCallback callback);
	public HashMap<String, String> getExtraInfo() { return null; }
	
	
	public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	public void onActivityCreated(Activity activity) { }
	public void onActivityStarted(Activity activity) { }
	public void onActivityRestarted(Activity activity) { }
	public void onActivityResumed(Activity activity) { }
	public void onActivityPaused(Activity activity) { }
	public void onActivityStopped(Activity activity) { }
	public void onActivityDestroyed(Activity activity) { }
	public void onNewIntent(Activity activity, Intent intent) { }
	public void onConfigurationChanged(Activity activity, Configuration newConfig) { }
	public void onSaveInstanceState(Activity activity, Bundle outState) { }
	
	/**
	 * Does nothing until init has stored an Activity.
	 */
	protected void showToast(final String msg) {
		if(activity != null) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
