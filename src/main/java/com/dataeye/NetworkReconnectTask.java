/*
 * Runs on an AsyncTask worker to upload cached data after connectivity returns. It checks the
 * network, then throttles using the static DCMessageReceiver.lastReceiveTime, which all instances
 * share. It calls Sdk.reportCached only when at least 30 units of DataUtils.currentTimeSeconds
 * have passed since that timestamp.
 */
package com.dataeye;

import android.content.Context;
import android.os.AsyncTask;

import com.dataeye.core.DataUtils;
import com.dataeye.core.SdkLog;
import com.dataeye.core.Sdk;

/**
 * 网络恢复时上报数据
 */
class NetworkReconnectTask extends AsyncTask<Object, Object, Object> {

    private final Context context;
    final DCMessageReceiver receiver;

    NetworkReconnectTask(DCMessageReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object... params) {
        if (DataUtils.isNetworkAvailable(context)) {// 判断一下网络
            // 避免短时间内多次执行运算
            if (DataUtils.currentTimeSeconds() - DCMessageReceiver.lastReceiveTime >= 30) {
                try {
                    Sdk.reportCached(context);
                    SdkLog.info("Invoke DCMessageReceiver.receive, reason: network connected，times:"
                            + (DataUtils.currentTimeSeconds() - DCMessageReceiver.lastReceiveTime) + "s");
                    // The timestamp moves only after reportCached returns normally; if it throws,
                    // the throttle is not reset and the next run retries. Example: with a last run
                    // at 100, a run at 125 is skipped and a run at 130 reports.
                    DCMessageReceiver.lastReceiveTime = DataUtils.currentTimeSeconds();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
