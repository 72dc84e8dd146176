package com.dataeye;

import android.text.TextUtils;

import com.dataeye.model.EventRecord;
import com.dataeye.core.AccountManager;
import com.dataeye.core.DebugLog;
import com.dataeye.core.SdkLog;
import com.dataeye.core.DataUtils;
import com.dataeye.core.Sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * <b> 事件追踪 </b> <br/>
 * 用于记录应用内发生的动作，以及这些动作的次数、时长和参数。<br/>
 * 参数以String键值对的形式传入。<br/>
 */
public class DCEvent {

    /**
     * 自定义事件<br>
     * 适合使用onEvent方法的应用场景：游戏中按钮点击事件<br>
     * 
     * @param eventId
     *            事件名称<br>
     * 
     */
    public static void onEvent(String eventId) {
        // Every method here queues the record whether or not the SDK is initialized. Only trace
        // logging depends on init.
        EventRecord eventRecord = new EventRecord();
        eventRecord.eventId = DataUtils.sanitizeKey(eventId);
        // The start and end times come from two separate calls, so they may differ slightly.
        eventRecord.startTime = DataUtils.currentTime();
        eventRecord.endTime = DataUtils.currentTime();

        Sdk.addEvent(eventRecord);

        // Ids starting with _DESelf_ belong to the SDK's built-in events and are never traced.
        if (!TextUtils.isEmpty(eventId) && !eventId.startsWith("_DESelf_")) {
            if (Sdk.initialized) {
                DebugLog.trace("DCEvent_onEvent");
            }
        }
    }

    /**
     * 自定义计数事件<br>
     * 适合使用onCount方法的应用场景：游戏中接关等统计<br>
     * 
     * @param eventId
     *            事件名称<br>
     * @param count
     *            累加值
     */
    public static void onEventCount(String eventId, int count) {
        EventRecord eventRecord = new EventRecord();
        eventRecord.eventId = DataUtils.sanitizeKey(eventId);

        // 在HashMap内以_DESelf_Count为键添加增量
        HashMap<String, String> countMap = new HashMap<String, String>();
        // The count is stored as a string under the reserved key _DESelf_Count.
        countMap.put("_DESelf_Count", String.valueOf(count));
        eventRecord.params = countMap;

        eventRecord.startTime = DataUtils.currentTime();
        eventRecord.endTime = DataUtils.currentTime();

        Sdk.addEvent(eventRecord);

        if (!TextUtils.isEmpty(eventId) && !eventId.startsWith("_DESelf_")) {
            if (Sdk.initialized) {
                DebugLog.trace("DCEvent_onEventCount");
            }
        }
    }

    /**
     * 带时长的自定义事件<br>
     * 适合使用onDuration方法的应用场景：游戏中一些场景过渡的时间统计<br>
     * 
     * @param eventId
     *            事件名称 <br>
     * @param eventDuration
     *            事件时长 <br>
     */
    public static void onEventDuration(String eventId, long eventDuration) {

        EventRecord eventRecord = new EventRecord();
        eventRecord.eventId = DataUtils.sanitizeKey(eventId);
        eventRecord.duration = eventDuration;

        eventRecord.startTime = DataUtils.currentTime();
        eventRecord.endTime = DataUtils.currentTime();

        Sdk.addEvent(eventRecord);

        if (!TextUtils.isEmpty(eventId) && !eventId.startsWith("_DESelf_")) {
            if (Sdk.initialized) {
                DebugLog.trace("DCEvent_onEventDuration");
            }
        }
    }

    /**
     * 保存事件及以事件名称为键的值<br>
     * 
     * @param eventId
     *            事件名称<br>
     * @param value
     *            标签，事件的备注
     */
    public static void onEventKeyValue(String eventId, String value) {
        EventRecord eventRecord = new EventRecord();
        HashMap<String, String> kvMap = new HashMap<String, String>();
        // The parameter key is the raw eventId, while eventRecord.eventId is the sanitized form.
        kvMap.put(eventId, value);
        eventRecord.eventId = DataUtils.sanitizeKey(eventId);
        eventRecord.params = kvMap;
        eventRecord.startTime = DataUtils.currentTime();
        eventRecord.endTime = DataUtils.currentTime();

        Sdk.addEvent(eventRecord);

        if (!TextUtils.isEmpty(eventId) && !eventId.startsWith("_DESelf_")) {
            if (Sdk.initialized) {
                DebugLog.trace("DCEvent_onEvent");
            }
        }
    }

    /**
     * 带值和时长的自定义事件<br>
     * 适合使用onEventDuration方法的应用场景：游戏中一些场景过渡的时间统计<br>
     * 
     * @param eventId
     *            事件名称 <br>
     * @param value
     *            以事件名称为键的值
     * @param eventDuration
     *            事件时长 <br>
     */
    public static void onEventKeyValueDuration(String eventId, String value, long eventDuration) {

        EventRecord eventRecord = new EventRecord();
        eventRecord.eventId = DataUtils.sanitizeKey(eventId);
        eventRecord.duration = eventDuration;

        HashMap<String, String> kvMap = new HashMap<String, String>();
        kvMap.put(eventId, value);
        eventRecord.params = kvMap;

        eventRecord.startTime = DataUtils.currentTime();
        eventRecord.endTime = DataUtils.currentTime();

        Sdk.addEvent(eventRecord);

        if (!TextUtils.isEmpty(eventId) && !eventId.startsWith("_DESelf_")) {
            if (Sdk.initialized) {
                DebugLog.trace("DCEvent_onEventDuration");
            }
        }
    }

    /**
     * 多属性事件统计 <br>
     * 
     * @param eventId
     *            事件名称<br>
     * @param map
     *            传入的key-value对
     */

    public static void onEventMap(String eventId, Map<String, String> map) {

        EventRecord eventRecord = new EventRecord();
        eventRecord.eventId = DataUtils.sanitizeKey(eventId);
        // The record holds the caller's map itself, not a copy.
        eventRecord.params = map;
        eventRecord.startTime = DataUtils.currentTime();
        eventRecord.endTime = DataUtils.currentTime();

        Sdk.addEvent(eventRecord);

        if (!TextUtils.isEmpty(eventId) && !eventId.startsWith("_DESelf_")) {
            if (Sdk.initialized) {
                DebugLog.trace("DCEvent_onEvent");
            }
        }
    }

    /**
     * 带时长的多属性事件统计 <br>
     * 
     * @param eventId
     *            事件名称<br>
     * @param map
     *            传入的key-value对
     * @param eventDuration
     *            事件时长 <br>
     */

    public static void onEventMapDuration(String eventId, Map<String, String> map, long eventDuration) {

        EventRecord eventRecord = new EventRecord();
        eventRecord.eventId = DataUtils.sanitizeKey(eventId);
        eventRecord.duration = eventDuration;
        eventRecord.params = map;
        eventRecord.startTime = DataUtils.currentTime();
        eventRecord.endTime = DataUtils.currentTime();

        Sdk.addEvent(eventRecord);

        if (!TextUtils.isEmpty(eventId) && !eventId.startsWith("_DESelf_")) {
            if (Sdk.initialized) {
                DebugLog.trace("DCEvent_onEventDuration");
            }
        }
    }

    /**
     * 开始一个带标签的自定义事件<br>
     * 适合使用onEventBeginLabeledMap，OnEventEndLabeledMap方法的应用场景：游戏中，多个场景进入退出的事件统计<br>
     * 
     * @param eventId
     *            事件名称<br>
     * @param map
     *            传入的key-value对<br>
     * @param label
     *            开始和结束事件的关联关键字<br>
     */
    public static void onEventBeginLabeledMap(String eventId, Map<String, String> map, String label) {
        EventRecord eventRecord = new EventRecord();
        eventRecord.eventId = DataUtils.sanitizeKey(eventId);
        eventRecord.params = map;

        // The key joins the sanitized id and label. An end call has to rebuild the same key to
        // close this event.
        String pairKey = "DC_Event_" + eventRecord.eventId + "_" + DataUtils.sanitizeKey(label);
        Sdk.beginEvent(pairKey, eventRecord);

        if (!TextUtils.isEmpty(eventId) && !eventId.startsWith("_DESelf_")) {
            if (Sdk.initialized) {
                DebugLog.trace("DCEvent_onEventBegin");
            }
        }
    }
    
    /**
     * 开始一个带参数的自定义事件<br>
     * 
     * @param eventId
     *            事件名称<br>
     * @param map
     *            传入的key-value对<br>
     */
    public static void onEventBeginMap(String eventId, Map<String, String> map) {
        EventRecord eventRecord = new EventRecord();
        eventRecord.eventId = DataUtils.sanitizeKey(eventId);
        eventRecord.params = map;
        eventRecord.duration = DataUtils.currentTime();

        // Unlabeled begin and end calls use a key without the label suffix, so they never pair
        // with labeled calls.
        String pairKey = "DC_Event_" + eventRecord.eventId;
        Sdk.beginEvent(pairKey, eventRecord);

        if (!TextUtils.isEmpty(eventId) && !eventId.startsWith("_DESelf_")) {
            if (Sdk.initialized) {
                DebugLog.trace("DCEvent_onEventBegin");
            }
        }
    }

    /**
     * 开始一个自定义事件<br>
     * 适合使用onEventBegin方法的应用场景：游戏中，多个场景进入退出的事件统计<br>
     * 
     * @param eventId
     *            事件名称<br>
     */
    public static void onEventBegin(String eventId) {
        EventRecord eventRecord = new EventRecord();
        eventRecord.eventId = DataUtils.sanitizeKey(eventId);

        String pairKey = "DC_Event_" + eventRecord.eventId;
        Sdk.beginEvent(pairKey, eventRecord);

        if (!TextUtils.isEmpty(eventId) && !eventId.startsWith("_DESelf_")) {
            if (Sdk.initialized) {
                DebugLog.trace("DCEvent_onEventBegin");
            }
        }
    }

    /**
     * 结束一个带标签的自定义事件<br>
     * 
     * @param eventId
     *            事件名称<br>
     * @param label
     *            开始和结束事件的关联关键字<br>
     */
    public static void onEventEndLabeled(String eventId, String label) {
        EventRecord eventRecord = new EventRecord();
        eventRecord.eventId = DataUtils.sanitizeKey(eventId);

        String pairKey = "DC_Event_" + eventRecord.eventId + "_" + DataUtils.sanitizeKey(label);
        // The key is built the same way as in onEventBeginLabeledMap. A different label leaves the
        // begun event open.
        Sdk.endEvent(pairKey, eventRecord);

        if (!TextUtils.isEmpty(eventId) && !eventId.startsWith("_DESelf_")) {
            if (Sdk.initialized) {
                DebugLog.trace("DCEvent_onEventEnd");
            }
        }
    }

    /**
     * 结束一个带标签和参数的自定义事件<br>
     * 适合使用onEventBeginLabeledMap，OnEventEndLabeledMap方法的应用场景：游戏中，多个场景进入退出的事件统计<br>
     * 
     * @param eventId
     *            事件名称<br>
     * @param map
     *            传入的key-value对<br>
     * @param label
     *            开始和结束事件的关联关键字<br>
     */
    public static void onEventEndLabeledMap(String eventId, Map<String, String> map, String label) {
        EventRecord eventRecord = new EventRecord();
        eventRecord.eventId = DataUtils.sanitizeKey(eventId);
        eventRecord.params = map;

        String pairKey = "DC_Event_" + eventRecord.eventId + "_" + DataUtils.sanitizeKey(label);
        Sdk.endEvent(pairKey, eventRecord);

        if (!TextUtils.isEmpty(eventId) && !eventId.startsWith("_DESelf_")) {
            if (Sdk.initialized) {
                DebugLog.trace("DCEvent_onEventEnd");
            }
        }
    }

    /**
     * 结束一个自定义事件<br>
     * 适合使用onEventEnd方法的应用场景：游戏中，多个场景进入退出的事件统计<br>
     * 
     * @param eventId
     *            事件名称<br>
     */
    public static void onEventEnd(String eventId) {
        EventRecord eventRecord = new EventRecord();
        eventRecord.eventId = DataUtils.sanitizeKey(eventId);

        String pairKey = "DC_Event_" + eventRecord.eventId;
        Sdk.endEvent(pairKey, eventRecord);

        if (!TextUtils.isEmpty(eventId) && !eventId.startsWith("_DESelf_")) {
            if (Sdk.initialized) {
                DebugLog.trace("DCEvent_onEventEnd");
            }
        }
    }

    /**
     * 记录登录前发生的事件，仅在 AFTER 上报模式下、调用 DCAccount.login 之前有效<br>
     * 
     * @param eventId
     *            事件名称<br>
     * @param map
     *            传入的key-value对，可以为null<br>
     * @param eventDuration
     *            事件时长 <br>
     */
    public static void onEventBeforeLogin(String eventId, Map<String, String> map, long eventDuration) {
        // After init an account exists, so a null account is reported as a missing init.
        if (AccountManager.getCurrent() == null) {
            SdkLog.warn("Invoke DCEvent.onEventBeforeLogin() fail , DataEye SDK need init first!");
            return;
        }

        if (Sdk.reportMode == 2 && AccountManager.getCurrent() != null && !AccountManager.getCurrent().loggedIn) {
            EventRecord eventRecord = new EventRecord();
            eventRecord.eventId = "_DESelf_BeforeLogin_Event";
            // A non-null map belongs to the caller and receives the extra key. A null map is
            // replaced with a fresh one.
            if (map == null) {
                map = new HashMap<String, String>();
            }
            // All such records share one fixed event id. The caller's eventId is carried in this
            // parameter.
            map.put("_DESelf_BeforeLogin_Event", eventId);
            eventRecord.duration = eventDuration;
            eventRecord.params = map;
            eventRecord.startTime = DataUtils.currentTime();
            eventRecord.endTime = DataUtils.currentTime();

            Sdk.addBeforeLoginEvent(eventRecord);
            // The pending list is saved after each addition.
            Sdk.saveBeforeLoginEvents();

            if (!TextUtils.isEmpty(eventId) && !eventId.startsWith("_DESelf_")) {
                if (Sdk.initialized) {
                    DebugLog.trace("DCEvent_onEventBeforeLogin");
                }
            }
        } else {
            SdkLog.warn("Invoke DCEvent.OnEventBeforeLogin ignored,  must invoke it  before invoke DCAccount.login");
        }
    }
}
