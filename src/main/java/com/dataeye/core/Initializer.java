/*
 * Puts the core back into its uninitialised state by resetting every static field of Sdk,
 * AccountManager and ConfigStore.
 */
package com.dataeye.core;

/**
 * 把核心置于初始状态：未初始化、DEFAULT 上报模式、默认上传间隔、空队列、无账号、无在线参数
 */
public class Initializer {

    public void init() {
        SessionTracker.stop();
        Sdk.initialized = false;
        Sdk.reportMode = 1;
        Sdk.uploadInterval = Sdk.DEFAULT_UPLOAD_INTERVAL;
        Sdk.version = null;
        Sdk.context = null;
        Sdk.appKey = null;
        Sdk.channel = null;
        Sdk.loginTime = 0;
        Sdk.pageStart = 0;
        Sdk.paying = false;
        // Sdk's synchronized static methods lock Sdk.class, so the collections are cleared only
        // between their calls.
        synchronized (Sdk.class) {
            Sdk.queue.clear();
            Sdk.begun.clear();
            Sdk.beforeLogin.clear();
            Sdk.levels.clear();
        }
        AccountManager.account = null;
        AccountManager.tracker = null;
        ConfigStore.params = null;
        SdkLog.debugEnabled = false;
    }
}
