/*
 * Answers every broadcast it receives by starting a NetworkReconnectTask, given this receiver and
 * the context, and does nothing else itself.
 */
package com.dataeye;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络状态变化时（在 AndroidManifest.xml 中注册）上报缓存的数据
 */
public class DCMessageReceiver extends BroadcastReceiver {

    /** When the kept data was last sent, in seconds. */
    static long lastReceiveTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        new NetworkReconnectTask(this, context).execute();
    }
}
