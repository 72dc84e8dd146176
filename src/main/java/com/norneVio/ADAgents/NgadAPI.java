/*
 * Runs one shared start-up of the NGA ad SDK and reports the result to up to two listeners: one
 * slot for the splash screen and one for the agent. The state moves from -1 (not started or
 * failed) to 0 (pending) to 1 (ready). init starts the SDK only from -1, so calls made while it is
 * pending or after it succeeds do nothing. A failure sets the state back to -1 so a later call can
 * retry. A listener learns the result only if it is set before the SDK answers.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.util.Log;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;

import java.util.HashMap;
import java.util.Map;

public class NgadAPI {
    private static final String TAG = "Ngad";

    private static NgadAPI mInstance;
    public static NgadAPI getInstance() {
        if (mInstance == null) {
            mInstance = new NgadAPI();
        }

        return mInstance;
    }

    /**
     * -1 idle or failed, 0 pending, 1 initialized; NgadAgent reads it to choose between finishing
     * at once and waiting for a callback.
     */
    private int mInitState = -1;
    public int getInitState() {
        return mInitState;
    }

    public void init(Activity activity, String appid) {
        if (mInitState == -1) {
            // Set to pending before the asynchronous SDK call, so a second init in the meantime is
            // ignored.
            mInitState = 0;
            Log.d(TAG, " NGASDK初始化");
            NGASDK sdk = NGASDKFactory.getNGASDK();
            Map<String, Object> params = new HashMap<>();
            params.put("appId", appid);

            sdk.init(activity, params, new NGASDK.InitCallback() {
                @Override
                public void success() {
                    Log.d(TAG, " NGASDK初始化成功");
                    mInitState = 1;
                    if (mSplashInitCall != null) {
                        mSplashInitCall.initSuccess();
                    }
                    if (mAgentInitCall != null) {
                        mAgentInitCall.initSuccess();
                    }
                }

                @Override
                public void fail(Throwable throwable) {
                    Log.d(TAG, "openSplash ngasdk.init fail , throwable." +
                            "getCause:" + throwable.getCause() +
                            "  throwable.getMessage:" + throwable.getMessage());
                    throwable.printStackTrace();
                    // Back to -1 so the next init call starts the SDK again.
                    mInitState = -1;
                    if (mSplashInitCall != null) {
                        mSplashInitCall.initFail();
                    }
                    if (mAgentInitCall != null) {
                        mAgentInitCall.initFail();
                    }
                }
            });
        }
    }


    public interface NgadInitCallback {
        void initSuccess();
        void initFail();
    }

    /**
     * Each slot holds one callback; setting a new one replaces the earlier one, which is then
     * never told the result.
     */
    private NgadInitCallback mSplashInitCall = null;
    public void setInitSplashCallBack(NgadInitCallback callBack) {
        mSplashInitCall = callBack;
    }

    private NgadInitCallback mAgentInitCall = null;
    public void setInitAgentCallBack(NgadInitCallback callBack){
        mAgentInitCall = callBack;
    }

}
