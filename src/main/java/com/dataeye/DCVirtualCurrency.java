/*
 * Records a successful payment. Both public methods delegate to sendPaymentSuccess, which requires
 * a current account and a positive amount. It then stamps the last pay time, passes a
 * PaymentRecord carrying the account level and channel to Sdk.recordPayment, and logs the API
 * call. Finally it emits a _DESelf_Payment event carrying the account id and login time, and
 * clears the paying flag.
 */
package com.dataeye;

import android.text.TextUtils;

import com.dataeye.model.PaymentRecord;
import com.dataeye.core.AccountManager;
import com.dataeye.core.DebugLog;
import com.dataeye.core.DataUtils;
import com.dataeye.core.SdkLog;
import com.dataeye.core.Sdk;

import java.util.HashMap;

/**
 * 虚拟消费相关统计。
 */
public class DCVirtualCurrency {

    /**
     * 用于道具购买（或充值）成功时调用。同一笔订单不能重复调用此函数。
     * 
     * @param orderId 交易的订单ID
     * @param iapId 道具、物品ID
     * @param currencyAmount 人民币金额
     * @param currencyType 货币类型（例如：人民币CNY）
     * @param payType 充值渠道
     */
    public static void paymentSuccess(String orderId, String iapId, double currencyAmount, String currencyType,
            String payType) {
        sendPaymentSuccess(orderId, iapId, currencyAmount, currencyType, payType, null);

        // The trace depends only on Sdk.initialized, so it is written even when validation
        // rejected the payment.
        if (Sdk.initialized) {
            DebugLog.trace("DCVirtualCurrency_paymentSuccess");
        }
    }

    /**
     * 用于道具购买（或充值）成功时调用，同一笔订单不能重复调用此函数；并与关卡结合。
     * 
     * @param orderId 交易的订单ID
     * @param iapId 道具、物品ID
     * @param currencyAmount 人民币金额
     * @param currencyType 货币类型（例如：人民币CNY）
     * @param payType 充值渠道
     * @param levelsId 关卡ID
     */
    public static void paymentSuccessInLevel(String orderId, String iapId, double currencyAmount, String currencyType,
            String payType, String levelsId) {
        sendPaymentSuccess(orderId, iapId, currencyAmount, currencyType, payType, levelsId);

        if (Sdk.initialized) {
            DebugLog.trace("DCVirtualCurrency_paymentSuccessInLevel");
        }
    }

    private static void sendPaymentSuccess(String orderId, String iapId, double currencyAmount, String currencyType,
            String payType, String levelsId) {
        if (AccountManager.getCurrent() == null) {
            SdkLog.warn("Invoke DCVirtualCurrency.paymentSuccess() fail , DataEye SDK need init first!");
            return;
        }

        // Zero is rejected as well as negatives: an amount of 0.0 is logged as "fail" and nothing
        // is recorded.
        if (currencyAmount <= 0) {
            SdkLog.warn("Invoke DCVirtualCurrency.paymentSuccess() fail，reason: currencyAmount<0 ");
            SdkLog.logApi("pay", "paymentSuccess", "fail", orderId, currencyAmount, currencyType, 0, payType);
            return;
        }

        // The level is read once here, before any recording, and is stored in the PaymentRecord.
        int level = AccountManager.getCurrent().level;

        // The last pay time is updated before the record is built, on every payment that passes
        // validation.
        AccountManager.setLastPayTime(DataUtils.currentTimeSeconds());

        // Null or empty strings become "", so PaymentRecord never receives null for these three
        // fields; the event map below then leaves out any key whose value is "".
        String currencyTypeOrEmpty = TextUtils.isEmpty(currencyType) ? "" : currencyType;
        String payTypeOrEmpty = TextUtils.isEmpty(payType) ? "" : payType;
        String iapIdOrEmpty = TextUtils.isEmpty(iapId) ? "" : iapId;

        HashMap<String, String> extrasParams = new HashMap<String, String>();
        if (!TextUtils.isEmpty(levelsId)) {
            extrasParams.put("levelsId", levelsId);
        }
        if (!TextUtils.isEmpty(orderId)) {
            // The extras map uses the key "OrderId" while the event map uses "orderId"; code
            // reading either map must use its own spelling.
            extrasParams.put("OrderId", orderId);
        }

        // The current time is read here and again for the event's paymentTime below, so the values
        // can differ by a second across a boundary.
        PaymentRecord payment = new PaymentRecord(currencyAmount, 0.0, currencyTypeOrEmpty, payTypeOrEmpty,
                DataUtils.currentTimeSeconds(), iapIdOrEmpty, level, AccountManager.getChannel(), extrasParams);
        Sdk.recordPayment(payment);

        SdkLog.logApi("pay", "paymentSuccess", "succ", orderId, currencyAmount, currencyTypeOrEmpty, 0, payTypeOrEmpty);

        HashMap<String, String> params = new HashMap<String, String>();
        // The amount follows Java's double-to-string rules, so 6 becomes "6.0" and 0.01 stays
        // "0.01".
        params.put("currencyAmount", currencyAmount + "");
        if (!TextUtils.isEmpty(currencyTypeOrEmpty)) {
            params.put("currencyType", currencyTypeOrEmpty);
        }
        if (!TextUtils.isEmpty(payTypeOrEmpty)) {
            params.put("payType", payTypeOrEmpty);
        }
        params.put("paymentTime", DataUtils.currentTimeSeconds() + "");
        if (!TextUtils.isEmpty(iapIdOrEmpty)) {
            params.put("iapId", iapIdOrEmpty);
        }
        if (!TextUtils.isEmpty(levelsId)) {
            params.put("levelsId", levelsId);
        }
        if (!TextUtils.isEmpty(orderId)) {
            params.put("orderId", orderId);
        }

        // Both keys come from DCAccount constants, and the account id is read from the current
        // account again at this point.
        params.put(DCAccount.ACCOUNT_ID_KEY, AccountManager.getCurrent().accountId + "");
        params.put(DCAccount.LOGIN_TIME_KEY, Sdk.getLoginTime() + "");
        DCEvent.onEventMap("_DESelf_Payment", params);

        // Reached only on the success path; the early returns above leave the paying flag as it
        // was.
        Sdk.setPaying(false);
    }

}
