package com.dataeye.core;

import android.content.Context;

import java.io.IOException;

/**
 * 上报线程：先发送缓存在文件中的数据，再发送队列中的事件
 */
public class UploadWorker extends Thread {
    private final Context context;

    public UploadWorker(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            Sdk.reportCached(context);
        } catch (IOException e) {
            SdkLog.warn("Sending the kept data failed: " + e.getMessage());
        }
        Sdk.flush(true);
    }
}
