/*
 * Builds the string map for one error report: the time in milliseconds, the trimmed title and the
 * full stack trace. Empty strings stand in for a missing title or throwable.
 */
package com.dataeye.core;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 构造错误上报的参数：errorTime、title、content（异常堆栈）
 */
public class ErrorInfoBuilder {

    public static Map<String, String> build(String title, Throwable throwable) {
        Map<String, String> error = new HashMap<String, String>();
        error.put("errorTime", "" + DataUtils.currentTime());
        error.put("title", TextUtils.isEmpty(title) ? "" : DataUtils.sanitizeKey(title));
        error.put("content", throwable == null ? "" : Log.getStackTraceString(throwable));
        return error;
    }
}
