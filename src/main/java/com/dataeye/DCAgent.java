package com.dataeye;

import android.content.Context;
import android.text.TextUtils;

import com.dataeye.core.AccountManager;
import com.dataeye.core.ErrorInfoBuilder;
import com.dataeye.core.DebugLog;
import com.dataeye.core.SdkLog;
import com.dataeye.core.Initializer;
import com.dataeye.core.UploadWorker;
import com.dataeye.core.VersionManager;
import com.dataeye.core.DataUtils;
import com.dataeye.core.SessionTracker;
import com.dataeye.core.Sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * DCAgent用于发送和存储日志
 */
public class DCAgent {
    static {
        // This runs once, when the class is loaded, before any DCAgent method executes.
        new Initializer().init();
    }

    /**
     * 请在游戏结束的地方调用，记录统计时长，并决定是否发送或保存数据。<br>
     */
    public static void onKillProcessOrExit() {
        // The session tracker is stopped first, so the flush below includes the closed session.
        SessionTracker.stop();

        if (AccountManager.getCurrent() != null) {
            if (AccountManager.tracker != null) {
                AccountManager.tracker.finish();
            }

            /* 是否需要上传 */
            Sdk.flush(!AccountManager.isUploadDeferred());
        } else {
            // With no account, events are only stored locally for a later run.
            Sdk.saveUnsent();
        }

        DebugLog.trace("DCAgent_onKillProcessOrExit");
    }

    /**
     * 设置上报策略模式：2 为 AFTER 模式，其他值为 DEFAULT 模式。<br>
     * 需要在SDK初始化之前调用才有效 <br>
     * 
     * @param mode
     */
    public static void setReportMode(int mode) {
        if (Sdk.initialized) {
            SdkLog.warn("Invoke DCAgent.setReportMode() must before DataEye SDK init");
            return;
        }

        // Only 2 selects AFTER mode. Any other value, including 0 or a negative number, falls back
        // to 1 (DEFAULT).
        if (mode == 2) {
            Sdk.reportMode = 2;
        } else {
            Sdk.reportMode = 1;
        }

        DebugLog.trace("DCAgent_setReportMode");
    }

    /**
     * 用于统计Activity的Session时长，请在每个Activity的onResume事件中调用；SDK未初始化时会先进行初始化 <br>
     * 
     * @param context
     *            上下文对象
     */
    public static void onResume(Context context) {
        try {
            // The SDK is started lazily with a null appKey and channel, which lets onResume act as
            // the entry point.
            if (!Sdk.initialized) {
            	Sdk.init(context, null, null);
            }
            // This is checked again because init may leave the SDK uninitialized. In that case
            // resume and session start are skipped.
            if (Sdk.initialized) {
                Sdk.resume();
                SessionTracker.start();
            }
            DebugLog.trace("DCAgent_onResume");
        } catch (Throwable t) {
            SdkLog.error("DataEye SDK resume error , reason:" + t.getMessage(), t);
        }

    }

    /**
     * 初始化数据采集，请在游戏初始化的地方调用
     *
     * @param context
     *            上下文对象
     */
    public static void initConfig(Context context, String appKey, String channel) {
        if (Sdk.initialized) {
            SdkLog.warn("Invoke DCAgent.setVersion() must before DataEye SDK init");
            return;
        }

        try {
            Sdk.init(context, appKey, channel);
        } catch (Exception e) {
            SdkLog.error("DataEye SDK init error , reason:" + e.getMessage(), e);
        }

        DebugLog.trace("DCAgent_initConfig");
    }

    /**
     * 设置应用程序版本名称
     *
     * @param versionName
     */
    public static void setVersion(String versionName) {

        // An empty name leaves Sdk.version unchanged, but after init it is still passed to
        // VersionManager.
        if (!TextUtils.isEmpty(versionName)) {
        	Sdk.version = versionName;
        }

        if (Sdk.initialized) {
            VersionManager.setVersion(versionName);
        }

        DebugLog.trace("DCAgent_setVersion");
    }

    /**
     * 用于报告用户产生的应用程序错误
     * 
     * @param errorTitle
     *            错误标题
     * @param errorMessage
     *            错误的描述
     */
    public static void reportUserError(String errorTitle, String errorMessage) {
        if (!Sdk.initialized) {
            SdkLog.warn("Invoke DCAgent.reportError() fail , DataEye SDK need init first!");
            return;
        }

        // The online config can turn off error reports. When the key is absent or empty, reports
        // are allowed.
        boolean forbidReport = DCConfigParams.getBoolean("DESelf_Key_ForBidReportError", false);
        if (forbidReport) {
            SdkLog.debug("DataEye SDK Online Config : forbid report error to webserver ");
            return;
        }

        Map<String, String> errorReport = new HashMap<String, String>();
        errorReport.put("errorTime", "" + DataUtils.currentTime());
        // A missing title or message is sent as an empty string rather than being left out.
        if (!TextUtils.isEmpty(errorTitle)) {
            errorReport.put("title", DataUtils.sanitizeKey(errorTitle));
        } else {
            errorReport.put("title", "");
        }

        if (!TextUtils.isEmpty(errorMessage)) {
            errorReport.put("content", DataUtils.sanitizeKey(errorMessage));
        } else {
            errorReport.put("content", "");
        }

        DCEvent.onEventMap("_DESelf_UserDefined_ErrorReport_3", errorReport);

        DebugLog.trace("DCAgent_reportError");
    }

    /**
     * 用于上报游戏中发生的异常、错误
     * 
     * @param errorTitle 错误标题 
     * @param throwable 异常对象 
     */
    public static void reportThrowable(String errorTitle, Throwable throwable) {
        if (!Sdk.initialized) {
            SdkLog.warn("Invoke DCAgent.reportError() fail , DataEye SDK need init first!");
            return;
        }

        boolean forbidReport = DCConfigParams.getBoolean("DESelf_Key_ForBidReportError", false);
        if (forbidReport) {
            SdkLog.debug("DataEye SDK Online Config : forbid report error to webserver ");
            return;
        }

        Map<String, String> errorReport = ErrorInfoBuilder.build(errorTitle, throwable);
        DCEvent.onEventMap("_DESelf_UserDefined_ErrorReport_3", errorReport);

        DebugLog.trace("DCAgent_reportError");
    }


    /**
     * 设置日志调试模式，true表示模式打开，false表示关闭模式
     * 
     * @param enableDebug
     *            是否开启DEBUG模式
     */
    public static void setDebugMode(boolean enableDebug) {
        if (Sdk.initialized) {
            SdkLog.warn("Invoke DCAgent.setDebugMode() must before DataEye SDK init");
        }
        // The flag is applied even after init; the warning above only logs.
        SdkLog.debugEnabled = enableDebug;

        DebugLog.trace("DCAgent_setDebugMode");
    }

    /**
     * 立即上传数据
     */
    public static void uploadNow() {
        if (!Sdk.initialized) {
            SdkLog.info("Invoke DCAgent.uploadNow() Ignored,  DataEye SDK need init first");
            return;
        }

        if (Sdk.initialized) {
            SdkLog.info("Invoke DCAgent.uploadNow success,  at：" + System.currentTimeMillis());
            // Logged-in data is flushed. Otherwise it is kept locally until there is an account.
            if (AccountManager.isLoggedIn()) {
                Sdk.flush(false);
            } else {
                Sdk.saveUnsent();
            }
        }

        DebugLog.trace("DCAgent_uploadNow");
    }

    /**
     * 渠道配置，需要在SDK初始化之前调用 <br>
     * 
     * @param mode
     */
    public static void setChannelConfig(int mode) {
        if (Sdk.initialized) {
            SdkLog.warn("Invoke DCAgent.setChannelConfig() must before DataEye SDK init");
        }
    }


    /**
     * 用于统计Activity的Session时长，请在每个Activity的onPause事件中调用 <br>
     *
     * @param context
     *            上下文对象
     */
    public static void onPause(Context context) {
        if (Sdk.initialized) {
        	Sdk.pause();
            // Each pause starts a new UploadWorker.
            new UploadWorker(context).start();

            if (AccountManager.tracker != null) {
                AccountManager.tracker.finish();
            }
        }

        DebugLog.trace("DCAgent_onPause");
    }

    /**
     * 获取用户设备的唯一标识，只能在SDK初始化之后获取 <br>
     * 如果还没有初始化，该方法会返回""，并打log来提示 <br>
     * 
     * @return 用户设备唯一标识
     */
    public static String getUID() {
        if (!Sdk.initialized) {
            SdkLog.warn("Invoke DCAgent.getUID() fail , DataEye SDK need init first! \n Maybe you can try to invoke DCAccont.getUid(Context)");
        }
        DebugLog.trace("DCAgent_getUid");
        // Before init this returns an empty string. getUidFromContext can provide the Uid at that
        // point.
        if (Sdk.initialized) {
            return AccountManager.getUid();
        } else {
            return "";
        }
    }

    /**
     * 返回uid，可以用来唯一标识设备
     * <br><b>注：该接口可以在DataEye SDK初始化之前调用</b>
     * @param context
     * @return
     */
    public static String getUidFromContext(Context context) {
        DebugLog.trace("DCAgent_getUid");
        if (Sdk.initialized) {
            return AccountManager.getUid();
        }else{
            // Before init, the Uid is read through the given Context.
            return AccountManager.getUid(context);
        }
    }

    /**
     * 设置上传间隔时间 <br>
     * 注：接口需要在DataEye SDK初始化之前调用
     * 
     * @param interval 单位秒，需大于30且小于43200
     */
    public static void setUploadInterval(int interval) {
        if (Sdk.initialized) {
            SdkLog.warn("Invoke DCAgent.setUploadInterval() must before DataEye SDK init");
            return;
        }

        // Both bounds are exclusive, so the allowed range is 31 to 43199 seconds. The value is
        // stored in milliseconds, for example 60 becomes 60000.
        if (interval > 30 && interval < 43200) {
        	Sdk.uploadInterval = interval * 1000;
        } else {
            SdkLog.info("Warring: Upload Interval must be greater than 30 seconds and less than 12 hours ");
            return;
        }

        DebugLog.trace("DCAgent_setUploadInterval");
    }
}
