package cn.sirius.nga.properties;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in (see cn.sirius.nga.NGASDK): a welcome (splash) request. The ready ad shows itself in
 * the container, ticks onTimeTickAd each second and closes after SHOW_MILLIS, or when the skip view
 * is tapped.
 */
public class NGAWelcomeProperties extends NGAProperties<NGAWelcomeListener> {
    public static final long SHOW_MILLIS = 3000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mSkipView;

    public NGAWelcomeProperties(Activity activity, String appId, String positionId, ViewGroup container) {
        super(activity, appId, positionId, container);
    }

    public void setSkipView(View skipView) {
        mSkipView = skipView;
    }

    @Override
    public void onReady(final NGAdController controller) {
        super.onReady(controller);
        controller.showAd();
        if (mSkipView != null) {
            mSkipView.setOnClickListener(v -> controller.closeAd());
        }
        tick(controller, SHOW_MILLIS);
    }

    private void tick(final NGAdController controller, final long millisLeft) {
        if (controller.isClosed()) {
            return;
        }
        if (millisLeft <= 0) {
            controller.closeAd();
            return;
        }
        mListener.onTimeTickAd(millisLeft);
        mHandler.postDelayed(() -> tick(controller, millisLeft - 1000), 1000);
    }
}
