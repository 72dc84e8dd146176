/*
 * Logs the name of each called API at debug level through SdkLog.
 */
package com.dataeye.core;

/**
 * 调试模式下记录接口调用轨迹
 */
public class DebugLog {

    public static void trace(String api) {
        SdkLog.debug("API call: " + api);
    }
}
