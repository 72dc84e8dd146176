/*
 * Base for the ad agents that ADManager creates by reflection and drives. init runs first, then
 * loadAdSource, then the type-specific load, open and close calls. The lowercased getAgentName is
 * both the agent's key in ADManager and the name its ad source is looked up by.
 */
package com.norneVio;

import android.app.Activity;

/**
 * An ad agent: one ad SDK behind the ad types ADManager asks for. IsInited stays false until the
 * agent reports its SDK ready through onInitFinish.
 */
public abstract class BaseADAgent {
    protected Activity mActivity = null;
    private boolean mInited = false;

    /**
     * The default always succeeds; ADManager keeps only agents whose init returns true.
     */
    public boolean init(Activity activity) {
        mActivity = activity;
        return true;
    }

    public boolean IsInited() {
        return mInited;
    }

    public void onInitFinish() {
        // Once set, mInited is never reset to false.
        mInited = true;
    }

    public abstract void loadAdSource(ADSourceParam adSourceParam);

    public abstract void loadSplash(ADParam adParam);

    public abstract void openSplash(ADParam adParam);

    public abstract void loadIntersitial(ADParam adParam);

    public abstract void openIntersitial(ADParam adParam);

    public abstract void closeIntersitial(ADParam adParam);

    public abstract void loadBanner(ADParam adParam);

    public abstract void openBanner(ADParam adParam);

    public abstract void closeBanner(ADParam adParam);

    public abstract void loadOfferWall(ADParam adParam);

    public abstract void openOfferWall(ADParam adParam);

    public abstract void loadVideo(ADParam adParam);

    public abstract void openVideo(ADParam adParam);

    public abstract void closeVideo(ADParam adParam);

    public abstract String getAgentName();
}
