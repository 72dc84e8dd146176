/*
 * Loads the online parameters with a GET to the DC_CONFIG_URL setting and flattens the returned
 * JSON object into a String map. The fetch always runs on a thread of its own through Sdk.run.
 * params is swapped in whole, and only after the answer has parsed fully. A failed request, a
 * missing address or a missing context therefore leaves the previous params in place, and the
 * callback still runs on the fetch thread.
 */
package com.dataeye.core;

import com.dataeye.ConfigCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 在线配置参数：从配置地址（设置 DC_CONFIG_URL）取一个 JSON 对象
 */
public class ConfigStore {

    /** The online params; null until an update has brought them. */
    public static Map<String, String> params;

    /**
     * Fetches the params (on a thread of its own, waited for when sync), then calls
     * the callback, whether the params came or the request failed.
     */
    public static void update(boolean sync, final ConfigCallback callback) {
        Runnable fetch = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(Sdk.request(Sdk.setting(Sdk.context, "DC_CONFIG_URL"), null));
                    Map<String, String> fetched = new HashMap<String, String>();
                    for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                        String key = keys.next();
                        // optString turns every value into text, numbers and nested objects
                        // included.
                        fetched.put(key, json.optString(key));
                    }
                    params = fetched;
                } catch (Exception e) {
                    SdkLog.warn("Online config update failed: " + e);
                }
                if (callback != null) {
                    callback.onComplete();
                }
            }
        };
        Sdk.run(fetch, sync);
    }
}
