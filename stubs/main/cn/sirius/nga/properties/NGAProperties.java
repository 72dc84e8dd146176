package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in (see cn.sirius.nga.NGASDK): what an ad request carries (activity, app id, position code,
 * the container a shown ad goes into, if any) and its listener.
 */
public class NGAProperties<L extends NGAdListener> {
    final Activity mActivity;
    final String mAppId;
    final String mPositionId;
    final ViewGroup mContainer;
    L mListener;

    NGAProperties(Activity activity, String appId, String positionId, ViewGroup container) {
        mActivity = activity;
        mAppId = appId;
        mPositionId = positionId;
        mContainer = container;
    }

    public void setListener(L listener) {
        mListener = listener;
    }

    public L getListener() {
        return mListener;
    }

    public String getPositionId() {
        return mPositionId;
    }

    /** Called by the SDK once the ad is there. */
    public NGAdController createController() {
        return new NGAdController(this);
    }

    /** Called by the SDK with the new controller. */
    public void onReady(NGAdController controller) {
        mListener.onReadyAd(controller);
    }
}
