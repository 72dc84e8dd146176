/*
 * Splash screen that shows the app's label, version and icon and asks NgadAPI to initialise with
 * the "appid" extra. It then loads an ad for the "code" place into the container and reports
 * click, show and failure to the ADParam passed in the intent. A 5-second timer closes the splash
 * if no ad shows first. canCloseAd makes leaving wait for the foreground: a close while paused
 * only sets the flag, and the next onResume moves on to the main activity.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sirius.adsdk.demo.R;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAWelcomeListener;
import cn.sirius.nga.properties.NGAWelcomeProperties;
import cn.sirius.nga.properties.NGAdController;

import com.norneVio.ADParam;
import com.norneVio.SplashManager;

public class NgadSplashActivity extends Activity {
    private static final String TAG = "Ngad";
    private ViewGroup container;
    private TextView skipView;
    private NGAWelcomeProperties properties;
    private TextView appTitleView, appDescView;
    private ImageView appIconView;
    private CountDownTimer countDownTimer;
    
    String appId = "";
    private String adPlaceId = "";
    private String appTitle = "";
    private String appDesc = "";
    private ADParam mADParam = null;
    private boolean canCloseAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        container = this.findViewById(R.id.splash_container);
        appTitleView = this.findViewById(R.id.app_title);
        appDescView = this.findViewById(R.id.app_desc);
        appIconView = this.findViewById(R.id.app_icon);
        skipView = findViewById(R.id.skip_view);
        adPlaceId = getIntent().getStringExtra("code");
        appId = getIntent().getStringExtra("appid");
        // Without an app id no ad can be requested, so the splash goes straight to the main
        // activity.
        if (appId == null || appId.length() <= 0) {
            toggleMainActivity();
            return;
        }
        mADParam = (ADParam) getIntent().getSerializableExtra("adparam");
        initSdk();
        // Success loads the ad into the container; failure closes the splash.
        NgadAPI.getInstance().setInitSplashCallBack(new NgadAPI.NgadInitCallback() {
            @Override
            public void initSuccess() {
                showAd();
            }

            @Override
            public void initFail() {
                closeAd();
            }
        });
        NgadAPI.getInstance().init(this, appId);
        createTimer(5000);
        countDownTimer.start();
    }

    private void createTimer(long duration) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer ticks every 100 ms, and integer division plus one shows whole seconds
                // rounded up: 4950 ms left gives 4+1, "跳过5s", and 800 ms gives "跳过1s".
                skipView.setText("跳过" + (millisUntilFinished / 1000 + 1) + "s");
            }

            @Override
            public void onFinish() {
                closeAd();
            }
        };
    }

    private void initSdk() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            int labelRes = pi.applicationInfo.labelRes;
            // Both fields start empty, so the title comes from the app label resource and the
            // description from versionName.
            if (TextUtils.isEmpty(appTitle)) {
                appTitle = getResources().getString(labelRes);
            }
            if (TextUtils.isEmpty(appDesc)) {
                appDesc = pi.versionName;
            }
            appTitleView.setText(appTitle);
            appDescView.setText(appDesc);
            appIconView.setImageDrawable(pi.applicationInfo.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showAd() {
        properties = new NGAWelcomeProperties(NgadSplashActivity.this, appId, adPlaceId, container);
        skipView.setVisibility(View.VISIBLE);
        properties.setSkipView(skipView);
        properties.setListener(mAdListener);
        NGASDKFactory.getNGASDK().loadAd(properties);
    }

    NGAWelcomeListener mAdListener = new NGAWelcomeListener() {
        @Override
        public void onClickAd() {
            Log.i(TAG,"onClickAd");
            if (mADParam != null) {
                mADParam.onClicked();
            }
        }

        @Override
        public void onErrorAd(int code, String message) {
            Log.i(TAG, "onErrorAd errorCode:" + code + ", message:" + message);
            // This only arms the flag; the fallback timer keeps running, and its closeAd then
            // finds the flag set and leaves.
            canCloseAd = true;
        }

        @Override
        public void onShowAd() {
            // Once an ad is visible the fallback timer must not close it, so leaving then waits
            // for onCloseAd.
            countDownTimer.cancel();
            Log.i(TAG, "onShowAd");
            if (mADParam != null) {
                mADParam.openSuccess();
            }
        }

        @Override
        public void onCloseAd() {
            Log.i(TAG, "onCloseAd");
            closeAd();
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            Log.i(TAG, "onReadyAd");
        }

        @Override
        public void onRequestAd() {
            Log.i(TAG, "onRequestAd");
        }

        @Override
        public void onTimeTickAd(long millisLeft) {
            skipView.setText("跳过" + (millisLeft / 1000 + 1) + "s");
        }
    };

    private void closeAd() {
        // Detaches this activity's init callback from NgadAPI before leaving.
        NgadAPI.getInstance().setInitSplashCallBack(null);
        // Nor can the fallback timer close a second time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mADParam != null) {
            mADParam.openFail();
        }
        Log.i(TAG, "closeAd");
        // The flag is true after onResume, so a close in the foreground leaves at once. While
        // paused it is false, so this call only arms it for the next onResume.
        if (canCloseAd) {
            toggleMainActivity();
        } else {
            canCloseAd = true;
        }
    }

    protected void toggleMainActivity() {
        SplashManager.getInstance().onEnterMainActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set false while in the background, so closeAd defers instead of starting the main
        // activity behind another screen.
        canCloseAd = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True here only if closeAd or onErrorAd ran while paused; the first resume after onCreate
        // finds it false and just arms it.
        if (canCloseAd) {
            toggleMainActivity();
        }
        canCloseAd = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        // Back and Home are swallowed so the splash can't be left by key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                || (keyCode == KeyEvent.KEYCODE_HOME)) {
            isConsumed = true;
        } else {
            isConsumed = super.onKeyDown(keyCode, event);
        }

        return isConsumed;
    }
}
