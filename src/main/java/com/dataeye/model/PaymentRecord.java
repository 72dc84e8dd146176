package com.dataeye.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 一笔支付记录，与支付事件一起上报。
 */
public class PaymentRecord {
    private final JSONObject json = new JSONObject();

    public PaymentRecord(double currencyAmount, double virtualCurrencyAmount, String currencyType, String payType,
            long paymentTime, String iapId, int level, String channel, Map<String, String> extras) {
        try {
            json.put("type", "payment");
            json.put("currencyAmount", currencyAmount);
            json.put("virtualCurrencyAmount", virtualCurrencyAmount);
            json.put("currencyType", currencyType);
            json.put("payType", payType);
            json.put("paymentTime", paymentTime);
            json.put("iapId", iapId);
            json.put("level", level);
            json.put("channel", channel);
            json.put("extras", new JSONObject(extras));
        } catch (JSONException e) {
            // an amount that is not a finite number: kept without it
        }
    }

    /** The record as it is sent to the collector. */
    public JSONObject toJson() {
        return json;
    }
}
