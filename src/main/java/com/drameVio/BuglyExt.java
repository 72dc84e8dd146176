/*
 * Wraps the crash-reporting SDK behind static helpers that share one lazily created UserStrategy.
 * Whichever of setCrashCallBack, setUploadProcess or init runs first creates the strategy from its
 * own context, and init then hands it to CrashReport.initCrashReport. The stored crash callback
 * can also be queried directly through getErrorMap and getExtraDatas, which return null until a
 * callback is set. The other helpers read a process name from /proc and forward log lines to
 * BuglyLog.
 */
package com.drameVio;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.CrashReport.CrashHandleCallback;
import com.tencent.bugly.crashreport.CrashReport.UserStrategy;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

public class BuglyExt {
    private static CrashHandleCallback crashHandleCallback;
    private static UserStrategy myStrategy;

    public static void setMyStrategy(UserStrategy myStrategy) {
        BuglyExt.myStrategy = myStrategy;
    }

    public static void setCrashCallBack(Context context, CrashHandleCallback callback) {
        if (myStrategy == null) {
            setMyStrategy(new UserStrategy(context));
        }
        // The callback is kept both on the strategy and in the static field, so the getters below
        // call the same object the SDK was given.
        myStrategy.setCrashHandleCallback(callback);
        crashHandleCallback = callback;
    }

    public static void setJavascriptMonitor(WebView webView, boolean autoInject) {
        CrashReport.setJavascriptMonitor(webView, autoInject);
    }

    public static void setUploadProcess(Context context, String currentProcess, String mainProcessName) {
        if (myStrategy == null) {
            setMyStrategy(new UserStrategy(context));
        }
        // Upload is on when no main process name is given or when the names match; for example,
        // main "com.app" with current "com.app:push" turns it off.
        myStrategy.setUploadProcess(mainProcessName == null || mainProcessName.equals(currentProcess));
    }

    /**
     * Unlike the rest of the class this is not static, so ExtentionManager can create an instance
     * reflectively and call init(Activity); it always returns true.
     */
    public boolean init(Activity activity) {
        if (myStrategy == null) {
            setMyStrategy(new UserStrategy(activity));
        }
        CrashReport.initCrashReport(activity, myStrategy);
        return true;
    }

    public static Map<String, String> getErrorMap(int crashType, String errType, String errMsg, String errStack) {
        if (crashHandleCallback != null) {
            return crashHandleCallback.onCrashHandleStart(crashType, errType, errMsg, errStack);
        } else {
            return null;
        }
    }

    public static byte[] getExtraDatas(int crashType, String errType, String errMsg, String errStack) {
        if (crashHandleCallback != null) {
            return crashHandleCallback.onCrashHandleStart2GetExtraDatas(crashType, errType, errMsg, errStack);
        } else {
            return null;
        }
    }

    public static String getProcessName(int pid) {
        String processName = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
            // content, or null for an empty file; trim then strips the trailing NUL characters,
            // because it removes every char at or below U+0020.
            processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Null when the file can't be read or is empty; errors are printed, not thrown.
        return processName;
    }

    public static void v(String tag, String msg) {
        BuglyLog.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        BuglyLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        BuglyLog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        BuglyLog.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        BuglyLog.e(tag, msg);
    }
}
