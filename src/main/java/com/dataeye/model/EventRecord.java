package com.dataeye.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 一条事件记录：事件id、参数、开始和结束时间（毫秒）及时长。
 */
public class EventRecord {
    public String eventId;
    public Map<String, String> params;
    public long startTime;
    public long endTime;
    public long duration;

    /** The record as it is sent to the collector. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("eventId", eventId);
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            json.put("duration", duration);
            if (params != null) {
                JSONObject values = new JSONObject();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    values.put(String.valueOf(param.getKey()), param.getValue());
                }
                json.put("params", values);
            }
        } catch (JSONException e) {
            // only thrown for non-finite numbers, which these fields can't hold
        }
        return json;
    }
}
