/*
 * Reads typed values from the shared static ConfigStore.params map, returning the caller's default
 * when the map is null or the value is missing or unusable. reload() asks ConfigStore to refresh,
 * passing the callback stored by setCallback, so the callback must be set first to be notified.
 */
package com.dataeye;

import android.text.TextUtils;

import com.dataeye.core.ConfigStore;

/**
 * 服务器下发动态配置，控制游戏客户端运行
 * 
 */

public class UpdateConfigParams {

    /**
     * Null until setCallback runs; reload() passes whatever is stored at that moment, including
     * null.
     */
    private static ConfigCallback callback;

    /**
     * 获取整形参数，如果该参数不存在或非整形，则返回值为defaultValue
     * 
     * @param key 键
     * @param defaultValue 缺省值
     */
    public static int getInt(String key, int defaultValue) {
        if (ConfigStore.params != null) {
            String value = ConfigStore.params.get(key);

            try {
                // A missing key yields null, which parseInt rejects, so the catch returns the
                // default; text is not trimmed, so " 12" also gives the default while "12" gives
                // 12.
                return Integer.parseInt(value);
            } catch (Throwable t) {
                return defaultValue;
            }
        }

        return defaultValue;
    }

    /**
     * 获取长整形参数，如果该参数不存在或非长整形，则返回值为defaultValue
     * 
     * @param key 键
     * @param defaultValue 缺省值
     */
    public static long getLong(String key, long defaultValue) {
        if (ConfigStore.params != null) {
            String value = ConfigStore.params.get(key);

            try {
                return Long.parseLong(value);
            } catch (Throwable t) {
                return defaultValue;
            }
        }

        return defaultValue;
    }

    /**
     * 获取字串，如果该参数不存在或为空，则返回值为defaultValue
     * 
     * @param key 键
     * @param defaultValue 缺省值
     */
    public static String getString(String key, String defaultValue) {
        if (ConfigStore.params != null) {
            String value = ConfigStore.params.get(key);
            // An empty stored value counts as missing.
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            }

            return value;
        } else {
            return defaultValue;
        }
    }

    /**
     * 重新向服务器请求下发配置信息
     */
    public static void reload() {
        ConfigStore.update(false, callback);
    }

    /**
     * 设置配置信息下发完成后的回调。
     */
    public static void setCallback(ConfigCallback cb) {
        callback = cb;
    }

    /**
     * 获取布尔类型，如果该参数不存在，则返回值为defaultValue;
     * 
     * 当服务器返回"on","yes","1","true"时，均返回true。
     * 当服务器返回"off","no","0"均返回false。
     * 
     * @param key 键
     * @param defaultValue 缺省值
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        if (ConfigStore.params != null) {
            String value = ConfigStore.params.get(key);
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            } else {
                // Matching ignores case, so "YES" and "On" give true and "OFF" gives false.
                if ("on".equals(value.toLowerCase()) || "yes".equals(value.toLowerCase())
                        || "1".equals(value.toLowerCase())) {
                    return true;
                }

                if ("off".equals(value.toLowerCase()) || "no".equals(value.toLowerCase())
                        || "0".equals(value.toLowerCase())) {
                    return false;
                }

                // Any other text falls through to Boolean.parseBoolean: "True" gives true, but
                // "maybe" gives false, not the default.
                return Boolean.parseBoolean(value);
            }
        }

        return defaultValue;
    }

}
