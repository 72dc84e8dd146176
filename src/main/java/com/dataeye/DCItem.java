/*
 * Records virtual-item purchases, gains and uses as analytics events. Each public method delegates
 * to one of three private builders, then writes a trace line only when Sdk.initialized holds. A
 * builder stops with a warning when the SDK is not initialized. Otherwise it normalises the text
 * fields, assembles a string map, adds the optional level id and the current account's level, and
 * hands the map to DCEvent.onEventMap under a fixed event name.
 */
package com.dataeye;

import android.text.TextUtils;

import com.dataeye.core.AccountManager;
import com.dataeye.core.DebugLog;
import com.dataeye.core.DataUtils;
import com.dataeye.core.SdkLog;
import com.dataeye.core.Sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于统计虚拟物品数据：购买、使用、获取等。
 */
public class DCItem {

    /**
     * 用于记录虚拟物品的购买。
     * 
     * @param itemId 购买的虚拟物品名称
     * @param itemType 购买物品的分类
     * @param itemCnt 购买的物品数量
     * @param virtualCurrency 花费的虚拟币
     * @param currencyType 花费的虚拟币种类型
     * @param consumePoint 花费虚拟币的位置
     */
    public static void buy(String itemId, String itemType, int itemCnt, long virtualCurrency, String currencyType,
            String consumePoint) {
        // The builder returns nothing, so this repeats its initialisation check; when the SDK is
        // not initialised the call yields only the builder's warning and no trace.
        sendBuy(itemId, itemType, itemCnt, virtualCurrency, currencyType, consumePoint, null);

        if (Sdk.initialized) {
            DebugLog.trace("DCItem_buy ");
        }
    }

    /**
     * 用于记录虚拟物品的购买，并且与关卡结合。
     * 
     * @param itemId 购买的虚拟物品名称
     * @param itemType 购买物品的分类
     * @param itemCnt 购买的物品数量
     * @param virtualCurrency 花费的虚拟币
     * @param currencyType 花费的虚拟币种类型
     * @param consumePoint 花费虚拟币的位置
     * @param levelsId 关卡ID
     */
    public static void buyInLevel(String itemId, String itemType, int itemCnt, long virtualCurrency, String currencyType,
            String consumePoint, String levelsId) {
        // Same path as buy(); the only difference is the levelsId argument, which adds a levelsId
        // key when it is non-empty.
        sendBuy(itemId, itemType, itemCnt, virtualCurrency, currencyType, consumePoint, levelsId);

        if (Sdk.initialized) {
            DebugLog.trace("DCItem_buyInLevel ");
        }
    }

    /**
     * 用于记录虚拟物品的获得。
     * 
     * @param itemId 获取的虚拟物品ID
     * @param itemType 获取的物品分类
     * @param itemCnt 获得的虚拟物品数量
     * @param reason 获得物品的原因
     */
    public static void get(String itemId, String itemType, int itemCnt, String reason) {
        // get() and getInLevel() share sendGet, so both emit _DESelf_ItemGet and the warning text
        // always names DCItem.get().
        sendGet(itemId, itemType, itemCnt, reason, null);

        if (Sdk.initialized) {
            DebugLog.trace("DCItem_get ");
        }
    }

    /**
     * 用于记录虚拟物品的获得，与关卡结合。
     * 
     * @param itemId 获取的虚拟物品ID
     * @param itemType 获取的物品分类
     * @param itemCnt 获得的虚拟物品数量
     * @param reason 获得物品的原因
     * @param levelsId 关卡ID
     */
    public static void getInLevel(String itemId, String itemType, int itemCnt, String reason, String levelsId) {
        sendGet(itemId, itemType, itemCnt, reason, levelsId);

        if (Sdk.initialized) {
            DebugLog.trace("DCItem_getInLevel ");
        }
    }

    /**
     * Empty or null text fields become "-" so every key is always present. Only non-empty values
     * go through DataUtils.sanitizeKey.
     */
    private static void sendBuy(String itemId, String itemType, int itemCnt, long virtualCurrency, String currencyType,
            String consumePoint, String levelsId) {
        if (!Sdk.initialized) {
            SdkLog.warn("Invoke DCItem.buy() fail , DataEye SDK need init first!");
            return;
        }

        // TextUtils.isEmpty is true for null and for "", so both become "-"; a blank string such
        // as " " is not empty and goes through sanitizeKey.
        String cleanItemId = TextUtils.isEmpty(itemId) ? "-" : DataUtils.sanitizeKey(itemId);
        String cleanItemType = TextUtils.isEmpty(itemType) ? "-" : DataUtils.sanitizeKey(itemType);
        String cleanCurrencyType = TextUtils.isEmpty(currencyType) ? "-" : DataUtils.sanitizeKey(currencyType);
        String cleanConsumePoint = TextUtils.isEmpty(consumePoint) ? "-" : DataUtils.sanitizeKey(consumePoint);

        Map<String, String> params = new HashMap<String, String>();
        params.put("itemId", cleanItemId);
        params.put("itemType", cleanItemType);
        // Counts and amounts are stored as plain decimal strings with no range check, so an
        // itemCnt of -3 becomes "-3" and a virtualCurrency of 0 becomes "0".
        params.put("itemCnt", itemCnt + "");
        params.put("virtualCurrency", virtualCurrency + "");
        params.put("currencyType", cleanCurrencyType);
        params.put("consumePoint", cleanConsumePoint);
        // levelsId is copied as given, without sanitizeKey, and its key is left out entirely when
        // it is null or empty, unlike the other text fields.
        if (!TextUtils.isEmpty(levelsId)) {
            params.put("levelsId", levelsId);
        }

        // accountLevel is added only when an account exists and its level is non-zero, so level 0
        // produces the same map as having no account.
        if (AccountManager.getCurrent() != null) {
            if (AccountManager.getCurrent().level != 0) {
                params.put("accountLevel", AccountManager.getCurrent().level + "");
            }
        }

        DCEvent.onEventMap("_DESelf_ItemBuy", params);
    }

    /**
     * 用于记录虚拟物品的使用。
     * 
     * @param itemId 消耗的虚拟物品ID
     * @param itemType 消耗的物品类别
     * @param itemCnt 消耗的虚拟物品数量
     * @param reason 消耗物品的原因
     */
    public static void consume(String itemId, String itemType, int itemCnt, String reason) {
        // consume() and consumeInLevel() both go through sendConsume; their traces follow the same
        // initialisation rule as buy().
        sendConsume(itemId, itemType, itemCnt, reason, null);

        if (Sdk.initialized) {
            DebugLog.trace("DCItem_consume ");
        }
    }

    /**
     * 用于记录虚拟物品的使用，与关卡结合。
     * 
     * @param itemId 消耗的虚拟物品ID
     * @param itemType 消耗的物品类别
     * @param itemCnt 消耗的虚拟物品数量
     * @param reason 消耗物品的原因
     * @param levelsId 关卡ID
     */
    public static void consumeInLevel(String itemId, String itemType, int itemCnt, String reason, String levelsId) {
        sendConsume(itemId, itemType, itemCnt, reason, levelsId);

        if (Sdk.initialized) {
            DebugLog.trace("DCItem_consumeInLevel ");
        }
    }

    /**
     * Mirrors sendBuy with reason in place of the currency fields; for example get("sword", "", 2,
     * null) yields itemId from sanitizeKey("sword"), itemType "-", itemCnt "2" and reason "-".
     */
    private static void sendGet(String itemId, String itemType, int itemCnt, String reason, String levelsId) {
        if (!Sdk.initialized) {
            SdkLog.warn("Invoke DCItem.get() fail , DataEye SDK need init first!");
            return;
        }

        String cleanItemId = TextUtils.isEmpty(itemId) ? "-" : DataUtils.sanitizeKey(itemId);
        String cleanItemType = TextUtils.isEmpty(itemType) ? "-" : DataUtils.sanitizeKey(itemType);
        String cleanReason = TextUtils.isEmpty(reason) ? "-" : DataUtils.sanitizeKey(reason);

        Map<String, String> params = new HashMap<String, String>();
        params.put("itemId", cleanItemId);
        params.put("itemType", cleanItemType);
        params.put("itemCnt", itemCnt + "");
        params.put("reason", cleanReason);
        if (!TextUtils.isEmpty(levelsId)) {
            params.put("levelsId", levelsId);
        }

        if (AccountManager.getCurrent() != null) {
            if (AccountManager.getCurrent().level != 0) {
                params.put("accountLevel", AccountManager.getCurrent().level + "");
            }
        }

        DCEvent.onEventMap("_DESelf_ItemGet", params);
    }

    /**
     * Builds exactly the keys sendGet builds; only the event name _DESelf_ItemUse and the warning
     * text differ, so a change to one builder usually needs the same change in the other.
     */
    private static void sendConsume(String itemId, String itemType, int itemCnt, String reason, String levelsId) {
        if (!Sdk.initialized) {
            SdkLog.warn("Invoke DCItem.consume() fail , DataEye SDK need init first!");
            return;
        }

        String cleanItemId = TextUtils.isEmpty(itemId) ? "-" : DataUtils.sanitizeKey(itemId);
        String cleanItemType = TextUtils.isEmpty(itemType) ? "-" : DataUtils.sanitizeKey(itemType);
        String cleanReason = TextUtils.isEmpty(reason) ? "-" : DataUtils.sanitizeKey(reason);

        Map<String, String> params = new HashMap<String, String>();
        params.put("itemId", cleanItemId);
        params.put("itemType", cleanItemType);
        params.put("itemCnt", itemCnt + "");
        params.put("reason", cleanReason);
        if (!TextUtils.isEmpty(levelsId)) {
            params.put("levelsId", levelsId);
        }

        if (AccountManager.getCurrent() != null) {
            if (AccountManager.getCurrent().level != 0) {
                params.put("accountLevel", AccountManager.getCurrent().level + "");
            }
        }

        DCEvent.onEventMap("_DESelf_ItemUse", params);
    }

}
