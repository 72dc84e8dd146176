package cn.sirius.nga;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.sirius.nga.properties.NGAProperties;
import cn.sirius.nga.properties.NGAdListener;

import java.util.Map;

/**
 * Stand-in for the NGA ad SDK, an outside ad service that is not rebuilt here: only the members the
 * project calls. Answers come on the main thread, as from a network: init succeeds for a non-empty
 * "appId"; loadAd requests the ad and hands onReadyAd a controller, or onErrorAd for an empty
 * position code. No ad is fetched; a shown ad is a placeholder view.
 */
public class NGASDK {
    public static final int ERROR_NO_AD = 1;

    public interface InitCallback {
        void success();

        void fail(Throwable throwable);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    NGASDK() {
    }

    public void init(Activity activity, Map<String, Object> params, final InitCallback callback) {
        final Object appId = params.get("appId");
        mHandler.post(() -> {
            if (appId instanceof String && !TextUtils.isEmpty((String) appId)) {
                callback.success();
            } else {
                callback.fail(new IllegalArgumentException("appId is empty"));
            }
        });
    }

    public void loadAd(final NGAProperties<?> properties) {
        mHandler.post(() -> {
            NGAdListener listener = properties.getListener();
            listener.onRequestAd();
            if (TextUtils.isEmpty(properties.getPositionId())) {
                listener.onErrorAd(ERROR_NO_AD, "no ad for an empty position code");
            } else {
                properties.onReady(properties.createController());
            }
        });
    }
}
