/*
 * Exposes config reads to Unity by forwarding each getter to DCConfigParams. setUnityTarget stores
 * the game object and method names that UnityCallback reads when notifying, so they should be set
 * before init() triggers an update.
 */
package com.dataeye;

/**
 * 供Unity使用的在线配置参数接口。
 */
public class DCUnityConfigParams {

	public static String unityObjectName;
	public static String unityMethodName;

	public static int getInt(String key, int defaultValue) {
		return DCConfigParams.getInt(key, defaultValue);
	}

	/**
	 * 设置Unity回调并请求服务器下发配置参数。
	 */
	public static void init() {
		// The listener is registered before the update is requested.
		DCConfigParams.setListener(new UnityCallback());
		DCConfigParams.updateConfig();
	}

	public static void setUnityTarget(String gameObjectName, String methodName) {
		unityObjectName = gameObjectName;
		unityMethodName = methodName;
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return DCConfigParams.getBoolean(key, defaultValue);
	}

	public static String getString(String key, String defaultValue) {
		return DCConfigParams.getString(key, defaultValue);
	}

	public static native void updateSuccess();
}
