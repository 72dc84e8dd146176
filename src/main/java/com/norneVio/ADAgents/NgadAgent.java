/*
 * Connects the NGA SDK to the BaseADAgent interface for splash, interstitial, banner and video
 * ads. loadAdSource stores the app id. It then either finishes at once, if the shared NgadAPI is
 * ready, or registers a callback and starts the shared init. Interstitial and video loads asked
 * for before that are queued in loadParams and replayed on success. Each interstitial or video
 * load gets its own listener bound to its ADParam. That listener puts the ready controller in a
 * map keyed by the param id, where open and close look it up; error and close remove it. Banners
 * share one listener and one container added straight to the window.
 */
package com.norneVio.ADAgents;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGABannerController;
import cn.sirius.nga.properties.NGABannerListener;
import cn.sirius.nga.properties.NGABannerProperties;
import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertListener;
import cn.sirius.nga.properties.NGAInsertProperties;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAdController;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NgadAgent extends BaseADAgent {
    static final String TAG = "NgadAgent";
    String mAppid;

    public static final String AGENTNAME = "Ngad";

    private static final int REQUEST_PERMISSIONS_CODE = 100;
    /**
     * Filled by checkAndRequestPermissions with the permissions that are not yet granted.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<String>();
    @Override
    public boolean init(Activity activity)
    {
        super.init(activity);

        // Permissions are asked for at runtime, but init returns true without waiting for the
        // user's answer.
        checkAndRequestPermissions();

        return true;
    }

    private void checkAndRequestPermissions() {
        // Runtime permissions exist only from API 23; below that nothing is requested.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Manifest.permission.WRITE_CALENDAR);
            }
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // One dialog with code 100 is shown only when something is missing; this class does
            // not handle the result.
            if (mNeedRequestPMSList.size() > 0) {
                String[] permissions = new String[mNeedRequestPMSList.size()];
                mNeedRequestPMSList.toArray(permissions);
                ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_PERMISSIONS_CODE);
            }
        }
    }

    @Override
    public void loadAdSource(ADSourceParam adSourceParam) {
        mAppid = adSourceParam.getAppId();

        // State 1 means the SDK is already up, for example started earlier by the splash flow, so
        // no callback is needed.
        if (NgadAPI.getInstance().getInitState() == 1) {
            onInitFinish();
        } else {
            // Replaces any earlier agent callback held by the shared NgadAPI.
            NgadAPI.getInstance().setInitAgentCallBack(new NgadAPI.NgadInitCallback() {
                @Override
                public void initSuccess() {
                    onInitFinish();

                    // Replays loads queued before init finished: "plaque" goes to the interstitial
                    // path and "video" to the video path. Any other type is dropped when the list
                    // is cleared.
                    for (int i=0; i<loadParams.size(); i++) {
                        ADParam adParam = loadParams.get(i);
                        String type = adParam.getType();
                        if (type.equals("plaque")) {
                            _loadIntersitial(adParam);
                        } else if (type.equals("video")) {
                            _loadVideo(adParam);
                        }
                    }
                    loadParams.clear();
                }

                @Override
                public void initFail() {

                }
            });

            NgadAPI.getInstance().init(mActivity, mAppid);
        }
    }

    @Override
    public void loadSplash(ADParam adParam) {
        // There is no preload for splash; it is marked loaded so the caller moves on to
        // openSplash, which starts NgadSplashActivity.
        adParam.setStatusLoadSuccess();
    }

    @Override
    public void openSplash(ADParam adParam) {
        // Until init has finished nothing is shown and no status is set.
        if (IsInited()) {
            Intent intent = new Intent(mActivity, NgadSplashActivity.class);
            intent.putExtra("code", adParam.getCode());
            intent.putExtra("appid", mAppid);
            intent.putExtra("adparam", adParam);
            mActivity.startActivity(intent);
        }
    }

    /**
     * ADParams waiting for SDK init; the interstitial and video loads share this list.
     */
    ArrayList<ADParam> loadParams = new ArrayList<>();
    /**
     * Ready interstitial controllers keyed by ADParam id. onReadyAd adds them; onCloseAd and
     * onErrorAd remove them.
     */
    private HashMap<Integer, NGAInsertController> mInterstitialAdMap = new HashMap<>();
    @Override
    public void loadIntersitial(ADParam adParam) {
        if (IsInited()) {
            _loadIntersitial(adParam);
        } else {
            loadParams.add(adParam);
        }
    }

    private void _loadIntersitial(ADParam adParam) {
        String code = adParam.getCode();
        final NGAInsertProperties ngaInsertProperties = new NGAInsertProperties(mActivity, mAppid, code, null);

        // A fresh listener per load ties the SDK callbacks to this ADParam, so several loads can
        // be in flight at the same time.
        ParamNGAInsertListener listener = new ParamNGAInsertListener();
        listener.setParam(adParam);
        ngaInsertProperties.setListener(listener);
        NGASDKFactory.getNGASDK().loadAd(ngaInsertProperties);
    }

    class ParamNGAInsertListener implements NGAInsertListener {
        ADParam mAdParam;
        void setParam(ADParam adParam) {
            mAdParam = adParam;
        }

        @Override
        public void onShowAd() {
            Log.d(TAG, "Insert:onShowAd");
            if (mAdParam != null) {
                mAdParam.openSuccess();
            }
        }

        @Override
        public void onClickAd() {
            if (mAdParam != null) {
                mAdParam.onClicked();
            }
        }

        @Override
        public void onCloseAd() {
            Log.d(TAG, "Insert:onCloseAd");
            if (mAdParam != null) {
                mInterstitialAdMap.remove(mAdParam.getId());
                mAdParam.setStatusClosed();
            }
        }

        @Override
        public void onErrorAd(int code, String message) {
            Log.d(TAG, "Insert:onErrorAd:code="+code+",message="+message);
            if (mAdParam != null) {
                mAdParam.setStatusLoadFail();

                mInterstitialAdMap.remove(mAdParam.getId());
            }
        }

        @Override
        public void onRequestAd() {
            Log.d(TAG, "Insert:onRequestAd");
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            Log.d(TAG, "Insert:onReadyAd");
            if (mAdParam != null) {
                // The controller is stored before the status becomes loaded, so an openIntersitial
                // made in reaction to that status finds it.
                mInterstitialAdMap.put(mAdParam.getId(), (NGAInsertController) controller);

                mAdParam.setStatusLoadSuccess();
            }
        }
    }

    @Override
    public void openIntersitial(ADParam adParam) {
        // With no entry (not ready yet, failed or already closed) the call does nothing.
        NGAInsertController insertController = mInterstitialAdMap.get(adParam.getId());
        if (insertController != null) {
            insertController.showAd();
        }
    }

    @Override
    public void closeIntersitial(ADParam adParam) {
        NGAInsertController insertController = mInterstitialAdMap.get(adParam.getId());
        if (insertController != null) {
            // Cancel and close both go through the controller; the map entry is removed only when
            // the listener's onCloseAd or onErrorAd runs.
            insertController.cancelAd();
            insertController.closeAd();
        }
    }

    @Override
    public void loadBanner(ADParam adParam) {
        // The banner is really loaded in openBanner; here it is only marked loaded so it can be
        // opened.
        adParam.setStatusLoadSuccess();
    }

    private NGABannerController mBannerController;
    private NGABannerProperties mBannerProperties;
    private RelativeLayout mBannerView;
    /**
     * Kept so the container can be removed through the same window manager that added it.
     */
    private ViewManager mWindowManager;

    @Override
    public void openBanner(ADParam adParam) {
        // Only one banner is kept in the window. The previous one is closed and its container
        // removed before a new one is added.
        _closeBanner();
        if (mBannerView != null) {
            if (mBannerView.getParent() != null) {
                mWindowManager.removeView(mBannerView);
            }
        }

        mBannerView = new RelativeLayout(mActivity);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The position comes from ADManager's horizontal gravity combined with its vertical
        // gravity.
        params.gravity = ADManager.getInstance().getBannerHGravity() | ADManager.getInstance().getBannerVGravity();
        // The banner window takes no key focus, so input stays with the activity underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;//不能获取焦点
        mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(mBannerView, params);

        String code = adParam.getCode();
        // The SDK draws the banner into mBannerView.
        mBannerProperties = new NGABannerProperties(mActivity, mAppid, code, mBannerView);
        mBannerProperties.setListener(mBannerAdListener);
        // The single shared listener is rebound to the newest ADParam, so late callbacks of an
        // earlier banner report to this one.
        mBannerAdListener.setParam(adParam);

        NGASDKFactory.getNGASDK().loadAd(mBannerProperties);
    }

    @Override
    public void closeBanner(ADParam adParam) {
        // The status is set to closed even when no controller exists yet; this lets onReadyAd drop
        // a banner that is still loading.
        _closeBanner();
        if (adParam != null) {
            adParam.setStatusClosed();
        }
    }

    private void _closeBanner() {
        // A controller exists only between onReadyAd and onCloseAd; outside that window nothing
        // happens here.
        if (mBannerController != null) {
            mBannerController.closeAd();
            mBannerView.setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves every banner, unlike the per-load listeners used for interstitials and
     * videos.
     */
    ParamNGABannerListener mBannerAdListener = new ParamNGABannerListener();
    class ParamNGABannerListener implements NGABannerListener {
        ADParam mAdParam;

        void setParam(ADParam adParam) {
            mAdParam = adParam;
        }

        @Override
        public void onErrorAd(int code, String message) {
            Log.d(TAG, "Banner:onErrorAd:code="+code+",message="+message);
            if (mAdParam != null) {
                mAdParam.openFail();
            }
        }

        @Override
        public void onClickAd() {
            if (mAdParam != null) {
                mAdParam.onClicked();
            }
        }

        @Override
        public void onShowAd() {
            Log.d(TAG, "Banner:onShowAd");
            if (mAdParam != null) {
                mAdParam.openSuccess();
            }
        }

        @Override
        public void onCloseAd() {
            Log.d(TAG, "Banner:onCloseAd");
            // The controller is cleared so _closeBanner does not close it again. The container is
            // only hidden and stays in the window until the next openBanner.
            mBannerController = null;
            if (mBannerView != null) {
                mBannerView.setVisibility(View.GONE);
            }
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            Log.d(TAG, "Banner:onReadyAd");
            // A banner closed while it loaded is closed, not shown.
            if (mAdParam != null && mAdParam.getStatus() == ADParam.STATUS_CLOSED) {
                ((NGABannerController) controller).closeAd();
                return;
            }
            if (mAdParam != null) {
                mAdParam.setStatusLoadSuccess();
            }

            // Kept for _closeBanner; the ad is shown only while a container exists.
            mBannerController = (NGABannerController)controller;
            if (mBannerController != null) {
                if (mBannerView != null) {
                    mBannerController.showAd();
                    mBannerView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onRequestAd() {
            Log.d(TAG, "Bannner:onRequestAd");
        }
    }

    /**
     * Offer walls are not supported; load and open do nothing and set no status.
     */
    @Override
    public void loadOfferWall(ADParam adParam) {
    }

    @Override
    public void openOfferWall(ADParam adParam) {
    }

    private NGAVideoProperties mVideoProperties;
    /**
     * Ready video controllers keyed by ADParam id, following the same add-on-ready,
     * remove-on-close-or-error pattern as interstitials.
     */
    private HashMap<Integer, NGAVideoController> mVideoAdMap = new HashMap<>();

    @Override
    public void loadVideo(ADParam adParam) {
        if (IsInited()) {
            _loadVideo(adParam);
        } else {
            loadParams.add(adParam);
        }
    }
    private void _loadVideo(ADParam adParam) {
        String code = adParam.getCode();

        NGAVideoProperties videoProperties = new NGAVideoProperties(mActivity, mAppid, code);
        ParamNGAVideoListener listener = new ParamNGAVideoListener();
        listener.setParam(adParam);
        videoProperties.setListener(listener);
        NGASDKFactory.getNGASDK().loadAd(videoProperties);
    }

    class ParamNGAVideoListener implements NGAVideoListener {
        ADParam mAdParam;
        void setParam(ADParam adParam) {
            mAdParam = adParam;
        }

        @Override
        public void onCompletedAd() {
            Log.d(TAG, "Video:onCompletedAd");
            if (mAdParam != null) {
                // Success is reported when playback completes, not when the video is shown.
                mAdParam.openSuccess();
            }
        }

        @Override
        public void onErrorAd(int code, String message) {
            Log.d(TAG, "Video:onErrorAd:code="+code+",message="+message);
            if (mAdParam != null) {
                mAdParam.setStatusLoadFail();
                mVideoAdMap.remove(mAdParam.getId());
            }
        }

        @Override
        public void onClickAd() {
            Log.d(TAG, "Video:onClickAd");
            if (mAdParam != null) {
                mAdParam.onClicked();
            }
        }

        @Override
        public void onCloseAd() {
            Log.d(TAG, "Video:onCloseAd");
            // The controller is removed but no closed status is set, unlike the interstitial
            // listener.
            if (mAdParam != null) {
                mVideoAdMap.remove(mAdParam.getId());
            }
        }

        @Override
        public void onShowAd() {
            Log.d(TAG, "Video:onShowAd");
        }

        @Override
        public void onRequestAd() {
            Log.d(TAG, "Video:onRequestAd");
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            Log.d(TAG, "Video:onReadyAd");
            if (mAdParam != null) {
                mAdParam.setStatusLoadSuccess();

                mVideoAdMap.put(mAdParam.getId(), (NGAVideoController) controller);
            }
        }
    }

    @Override
    public void openVideo(ADParam adParam) {
        // With no entry (not ready, failed or closed) the call does nothing.
        NGAVideoController videoController = mVideoAdMap.get(adParam.getId());
        if (videoController != null) {
            videoController.showAd();
        }
    }

    @Override
    public void closeVideo(ADParam adParam) {
        NGAVideoController videoController = mVideoAdMap.get(adParam.getId());
        if (videoController != null) {
            // The map entry is removed only when the listener's onCloseAd or onErrorAd runs.
            videoController.closeAd();
        }
    }

    @Override
    public String getAgentName() {
        return AGENTNAME;
    }
}
