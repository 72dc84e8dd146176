package com.dataeye.core;

import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 上报数据所带的应用版本；为空时使用应用自身的 versionName
 */
public class VersionManager {

    public static void setVersion(String versionName) {
        if (TextUtils.isEmpty(versionName) && Sdk.context != null) {
            try {
                versionName = Sdk.context.getPackageManager().getPackageInfo(Sdk.context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // our own package is always installed
            }
        }
        Sdk.version = versionName;
    }
}
