/*
 * Small static helpers: the clock in milliseconds and in whole seconds, whether the device has a
 * connected network, and the trimming applied to ids and labels before they are sent.
 */
package com.dataeye.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 时间、网络状态和文本清理
 */
public class DataUtils {

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTimeSeconds() {
        // Integer division drops the remainder: 1999 ms gives 1.
        return currentTime() / 1000L;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** An id, label or text as it is sent: null becomes "", surrounding blanks go. */
    public static String sanitizeKey(String text) {
        return text == null ? "" : text.trim();
    }
}
