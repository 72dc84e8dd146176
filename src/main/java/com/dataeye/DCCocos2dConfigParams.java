package com.dataeye;

public class DCCocos2dConfigParams {
	public static void initConfig() {
		// The listener must be set before updateConfig so that the update result reaches
		// CocosCallback.
		DCConfigParams.setListener(new CocosCallback());
		DCConfigParams.updateConfig();
	}
	
	public static String getString(String key, String defaultValue) {
		return DCConfigParams.getString(key, defaultValue);
	}
	
	public static boolean getBoolean(String key, boolean defaultValue) {
		return  DCConfigParams.getBoolean(key, defaultValue);
	}
	
	public static int getInt(String key, int defaultValue) {
		return  DCConfigParams.getInt(key, defaultValue);
	}
	
	public static long getLong(String key, long defaultValue) {
		return  DCConfigParams.getLong(key, defaultValue);
	}
	
	/**
	 * This is implemented in native code on the Cocos2d side.
	 */
	public static native void updateComplete();

}
