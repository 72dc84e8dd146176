package cn.sirius.nga.properties;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in (see cn.sirius.nga.NGASDK): controls one ready ad. showAd puts a placeholder into the
 * request's container (a tap on it is a click) and reports onShowAd; closeAd takes it away and
 * reports onCloseAd, once.
 */
public class NGAdController {
    final NGAProperties<?> mProperties;
    private TextView mAdView;
    private boolean mShown = false;
    private boolean mClosed = false;

    NGAdController(NGAProperties<?> properties) {
        mProperties = properties;
    }

    public void showAd() {
        if (mShown || mClosed) {
            return;
        }
        mShown = true;
        if (mProperties.mContainer != null) {
            mAdView = new TextView(mProperties.mActivity);
            mAdView.setText("AD");
            mAdView.setTextColor(Color.WHITE);
            mAdView.setBackgroundColor(0xFF1565C0);
            mAdView.setGravity(Gravity.CENTER);
            mAdView.setOnClickListener(v -> mProperties.getListener().onClickAd());
            mProperties.mContainer.addView(mAdView);
        }
        mProperties.getListener().onShowAd();
    }

    public void closeAd() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        if (mAdView != null) {
            mProperties.mContainer.removeView(mAdView);
        }
        mProperties.getListener().onCloseAd();
    }

    boolean isClosed() {
        return mClosed;
    }
}
