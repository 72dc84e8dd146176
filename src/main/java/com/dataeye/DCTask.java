/*
 * Reports task lifecycles as paired analytics events. begin() emits a one-off _DESelf_TaskBegin
 * event and opens a labeled _DESelf_TaskEnd measurement keyed by the sanitised task id. complete()
 * and fail() close that same label with result "1" or "0". Every method first requires a current
 * account rather than Sdk.initialized, and traces only when the SDK is initialised.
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
 * 用于统计游戏中的任务，例如主线任务、支线任务等信息。
 */
public class DCTask {

    /**
     * 用于记录任务开始。
     * 
     * @param taskId 任务ID。（此任务ID与complete()、fail() 方法中的任务ID对应）
     * @param taskType 任务类型。
     */
    public static void begin(String taskId, int taskType) {
        // Integer codes go through DCTaskType.fromCode, so an unknown value such as 9 is reported
        // as DC_Other with code 6.
        begin(taskId, DCTaskType.fromCode(taskType));
    }

    /**
     * 用于记录任务开始。
     * 
     * @param taskId 任务ID。（此任务ID与complete()、fail() 方法中的任务ID对应）
     * @param taskType 任务类型。
     */
    public static void begin(String taskId, DCTaskType taskType) {
        if (AccountManager.getCurrent() == null) {
            SdkLog.warn("Invoke DCTask.begin() fail , DataEye SDK need init first!");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        // The sanitised id doubles as the label at the matching end call, so begin and
        // complete/fail must pass ids that sanitise to the same text; all null or empty ids share
        // the label "-".
        String cleanTaskId = TextUtils.isEmpty(taskId) ? "-" : DataUtils.sanitizeKey(taskId);
        params.put("taskId", cleanTaskId);
        // A null taskType throws a NullPointerException here, after the account check has already
        // passed.
        params.put("taskType", taskType.getCode() + "");

        if (AccountManager.getCurrent() != null) {
            if (AccountManager.getCurrent().level != 0) {
                // Uses the key "level", not the "accountLevel" key DCItem uses, and is omitted
                // when the level is 0.
                params.put("level", AccountManager.getCurrent().level + "");
            }
        }

        DCEvent.onEventMap("_DESelf_TaskBegin", params);
        // The same params map instance goes to both calls; the begin side carries taskId, taskType
        // and level, while the end side supplies result and, on failure, reason.
        DCEvent.onEventBeginLabeledMap("_DESelf_TaskEnd", params, cleanTaskId);

        if (Sdk.initialized) {
            DebugLog.trace("DCTask_begin");
        }
    }

    /**
     * 用于记录任务完成。
     * 
     * @param taskId 任务ID。（与begin() 方法中的任务ID对应）
     */
    public static void complete(String taskId) {
        if (AccountManager.getCurrent() == null) {
            SdkLog.warn("Invoke DCTask.complete() fail , DataEye SDK need init first!");
            return;
        }
        String cleanTaskId = TextUtils.isEmpty(taskId) ? "-" : DataUtils.sanitizeKey(taskId);
        Map<String, String> params = new HashMap<String, String>();
        params.put("taskId", cleanTaskId);
        params.put("result", "1");
        if (AccountManager.getCurrent() != null) {
            if (AccountManager.getCurrent().level != 0) {
                params.put("level", AccountManager.getCurrent().level + "");
            }
        }
        // Closes the measurement opened in begin() under the same event name and label; result "1"
        // marks success.
        DCEvent.onEventEndLabeledMap("_DESelf_TaskEnd", params, cleanTaskId);

        if (Sdk.initialized) {
            DebugLog.trace("DCTask_complete");
        }

    }

    /**
     * 用于记录任务失败。
     * 
     * @param taskId 任务ID。（与begin() 方法中的任务ID对应）
     * @param reason 失败原因
     */
    public static void fail(String taskId, String reason) {
        if (AccountManager.getCurrent() == null) {
            SdkLog.warn("Invoke DCTask.fail() fail , DataEye SDK need init first!");
            return;
        }

        String cleanTaskId = TextUtils.isEmpty(taskId) ? "-" : DataUtils.sanitizeKey(taskId);
        // An empty reason becomes "-", so a failure's end event always carries a reason key.
        String cleanReason = TextUtils.isEmpty(reason) ? "-" : DataUtils.sanitizeKey(reason);

        Map<String, String> params = new HashMap<String, String>();

        params.put("taskId", cleanTaskId);
        params.put("result", "0");
        params.put("reason", cleanReason);
        if (AccountManager.getCurrent() != null) {
            if (AccountManager.getCurrent().level != 0) {
                params.put("level", AccountManager.getCurrent().level + "");
            }
        }
        DCEvent.onEventEndLabeledMap("_DESelf_TaskEnd", params, cleanTaskId);

        if (Sdk.initialized) {
            DebugLog.trace("DCTask_fail");
        }
    }

}
