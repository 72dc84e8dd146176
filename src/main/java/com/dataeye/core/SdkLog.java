package com.dataeye.core;

import android.text.TextUtils;
import android.util.Log;

/**
 * SDK 日志；debug 级别只在调试模式（DCAgent.setDebugMode）下输出。
 */
public class SdkLog {
    static final String TAG = "DCAgent";

    public static boolean debugEnabled;

    public static void debug(String message) {
        if (debugEnabled) {
            Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    /** A notice from one API: its module, method, level and message. */
    public static void log(String module, String method, String level, String message) {
        info(TextUtils.join(" | ", new String[] {module, method, level, message}));
    }

    /** The arguments and outcome of one API call, in debug mode. */
    public static void logApi(Object... parts) {
        debug(TextUtils.join(" | ", parts));
    }
}
