package com.dataeye;

import android.text.TextUtils;

import com.dataeye.core.ConfigStore;

public class DCConfigParams {

    private static ConfigCallback listener;

    /**
     * 更新在线配置，完成后通知已设置的回调
     */
    public static void updateConfig() {
        // If setListener has not been called yet, the listener passed here is null.
        ConfigStore.update(false, listener);
    }

    public static void setListener(ConfigCallback callback) {
        listener = callback;
    }

    public static String getString(String key, String defaultValue) {
        if (ConfigStore.params != null) {
            // A missing key and an empty value both return the default.
            String value = ConfigStore.params.get(key);
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            } else {
                return value;
            }
        } else {
            return defaultValue;
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        if (ConfigStore.params != null) {
            String value = ConfigStore.params.get(key);
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            } else {
                // on, yes and 1 count as true, and off, no and 0 count as false, ignoring case.
                // Any other text goes to Boolean.parseBoolean, which returns false unless the text
                // is "true", so it does not return the default.
                if ("on".equals(value.toLowerCase()) || "yes".equals(value.toLowerCase()) || "1".equals(value.toLowerCase())) {
                    return true;
                } else if ("off".equals(value.toLowerCase()) || "no".equals(value.toLowerCase()) || "0".equals(value.toLowerCase())) {
                    return false;
                } else {
                    return Boolean.parseBoolean(value);
                }
            }
        } else {
            return defaultValue;
        }
    }

    public static int getInt(String key, int defaultValue) {
        if (ConfigStore.params != null) {
            String value = ConfigStore.params.get(key);
            try {
                // A missing key makes value null. A null, padded or non-numeric value throws and
                // returns the default.
                return Integer.parseInt(value);
            } catch (Throwable e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public static long getLong(String key, long defaultValue) {
        if (ConfigStore.params != null) {
            String value = ConfigStore.params.get(key);
            try {
                return Long.parseLong(value);
            } catch (Throwable e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }
}
