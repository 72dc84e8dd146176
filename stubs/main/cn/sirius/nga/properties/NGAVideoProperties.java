package cn.sirius.nga.properties;

import android.app.Activity;

/**
 * Stand-in (see cn.sirius.nga.NGASDK): a video request.
 */
public class NGAVideoProperties extends NGAProperties<NGAVideoListener> {
    public NGAVideoProperties(Activity activity, String appId, String positionId) {
        super(activity, appId, positionId, null);
    }

    @Override
    public NGAdController createController() {
        return new NGAVideoController(this);
    }
}
