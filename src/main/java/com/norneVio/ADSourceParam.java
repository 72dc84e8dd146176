/*
 * Copies only the app id out of an ad source, so an agent receives it without holding the config.
 */
package com.norneVio;

/**
 * What an agent needs of its ad source in the ad config.
 */
public class ADSourceParam {
    private String mAppId;

    public ADSourceParam(ADConfig.ADSource adSource) {
        mAppId = adSource.appid;
    }

    public String getAppId() {
        return mAppId;
    }
}
