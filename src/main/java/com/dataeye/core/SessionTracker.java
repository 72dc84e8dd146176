package com.dataeye.core;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 会话：onResume 时开始（并按上传间隔定时上报），退出时结束并记录会话时长
 */
public class SessionTracker {
    private static Timer timer;

    public static synchronized void start() {
        if (Sdk.currentSession == null) {
            Sdk.currentSession = Sdk.newSession();
        }
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Sdk.flush(true);
                }
            }, Sdk.uploadInterval, Sdk.uploadInterval);
        }
    }

    public static synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Sdk.endAccountSession(AccountManager.getCurrent(), Sdk.currentSession);
        Sdk.currentSession = null;
    }
}
