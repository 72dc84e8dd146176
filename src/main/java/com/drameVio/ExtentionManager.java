/*
 * Singleton that, on the first init, loads a fixed list of extension classes by name, creates each
 * one and calls its init(Activity) with the stored activity. It also relays payment results to one
 * registered callback. activityOnCreate sets the activity before calling init; calling init first
 * would pass a null activity, and because of the once-only flag the extensions would never be
 * initialised again.
 */
package com.drameVio;

import android.app.Activity;

import java.lang.reflect.Method;

public class ExtentionManager {
    private static ExtentionManager mInstance;

    private Activity mActivity = null;
    private boolean mIsInited = false;

    public interface PayCallback {
        public void onPayResult(int cmd, long cp_trans_id);
    }

    private PayCallback mPayCallback = null;

    /**
     * 获取实例
     *
     * @return 当前实例
     */
    public static ExtentionManager getInstance() {
        if (null == mInstance) {
            mInstance = new ExtentionManager();
        }
        return mInstance;
    }

    public void activityOnCreate(Activity activity) {
        this.mActivity = activity;
        init();
    }

    public boolean init() {
        synchronized (this) {
            if (!mIsInited) {
                mIsInited = true;
                initExts("com.drameVio.GoogleAdsExt");
                initExts("com.drameVio.DomobOwnerExt");
                initExts("com.drameVio.YouMiOwnerExt");
                initExts("com.drameVio.MigoPlaySDKExt");
                initExts("com.drameVio.NewsExt");
                initExts("com.drameVio.BuglyExt");
            }
            return true;
        }
    }

    /**
     * The class needs a public no-arg constructor and an init(Activity) declared on the class
     * itself, since getDeclaredMethod ignores inherited methods. A missing class or any other
     * failure returns false, which init ignores, so absent extensions are simply skipped.
     */
    public boolean initExts(String className) {
        ClassLoader classLoader = getClass().getClassLoader();
        try {
            Class<?> classExt = classLoader.loadClass(className);
            Object objExt = classExt.newInstance();
            if (objExt != null) {
                Method init = classExt.getDeclaredMethod("init", Activity.class);
                init.invoke(objExt, mActivity);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public void setOnPayResult(PayCallback payCallback) {
        this.mPayCallback = payCallback;
    }

    /**
     * 支付结果通知
     *
     * @param cmd      业务类型
     * @param cp_trans_id 交易序列号
     */
    public void onPayResult(int cmd, long cp_trans_id) {
        // With no callback set, the result is dropped.
        if (mPayCallback != null) {
            mPayCallback.onPayResult(cmd, cp_trans_id);
        }
    }
}
