package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the push service's client (a server that commands devices, not rebuilt here):
 * what a click on a pushed notification with custom content does.
 */
public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
        // do nothing
    }
}
