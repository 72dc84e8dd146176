/*
 * Runs as the launch screen: it locks orientation, goes fullscreen, resolves which activity to
 * open, optionally shows a splash image, then requests the phone-state permission if missing
 * before deciding on a splash ad. The target class name comes first from the pay manager's channel
 * id, then from the ad manager, then from the loader's config, and is cached in a static field
 * across launches. When a splash ad opens, this activity finishes and the splash callback starts
 * the target later; otherwise the target starts directly, after a 1.5 second delay when a splash
 * image is shown. Any data URI of the launching intent is passed on to the target.
 */
package com.selnoVio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.google.dmservice.Util;
import com.google.psoffers.Utils;
import com.norneVio.SplashManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class VigameStartActivity extends Activity {
	static final String TAG = "VigameStartActivity";
	boolean hasSplashLayout = false;
	
	SplashManager splashManager = null;

	/**
	 * Each manager source of the target name is queried at most once per process, and a found name
	 * sticks for later launches.
	 */
	private static boolean channelIdChecked = false;
	private static boolean openActivityChecked = false;

	private static String openActivityName = "";

	private static Uri launchData = null;
	private static boolean launched = false;

    /**
     * The one requested permission is matched against this code in onRequestPermissionsResult.
     */
    final int PERMISSION_REQUEST_CODE = 100;
    String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
        {
            Class.forName("com.norneVio.SplashManager");
            splashManager = SplashManager.getInstance();
        } 
        catch (ClassNotFoundException e) 
        {
        }
		
		// Kept static so the launch URI still reaches the opened activity when the splash callback
		// starts it from another activity. Each launch sets it anew and starts a new entry.
		if(getIntent() != null && getIntent().getDataString() != null) {
			launchData = getIntent().getData();
		} else {
			launchData = null;
		}
		launched = false;

		// Uses the orientation read by VigameLoader.init2, so the loader must have been
		// initialised for a landscape setting to apply.
		setRequestedOrientation(VigameLoader.screenOrientation);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hideVirtualButtons();

		// Example: with an empty name and a pay manager whose getChannelId returns a non-empty
		// string, that string becomes the class name and neither the ad manager nor the config is
		// consulted.
		if(openActivityName.length() <= 0 && !channelIdChecked) {
			channelIdChecked = true;
			if(VigameLoader.payManager != null)
			{
				openActivityName = VigameLoader.payManager.getChannelId();
			}
		}

		if(openActivityName.length() <= 0 && !openActivityChecked) {
			openActivityChecked = true;
			if(VigameLoader.adManager != null)
			{
				openActivityName = VigameLoader.adManager.getOpenActivityName();
			}
		}
		
		// Checked on every launch, so the config value is the fallback whenever both managers gave
		// nothing.
		if(openActivityName.length() <= 0) {
			openActivityName = VigameLoader.openActivityName;
		}
		
		showSplashImage();

        ArrayList<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            // Only missing permissions are collected; when all are granted, the splash check runs
            // at once without a prompt.
            if(!Utils.checkPermission(this, permission)) {
                permissionList.add(permission);
            }
        }
        if(permissionList.size() >0)
        {
            String[] permissionArray = new String[permissionList.size()];
            for (int i = 0; i <permissionArray.length ; i++) {
                permissionArray[i]=permissionList.get(i);
            }
            requestPermissions(this,permissionArray,PERMISSION_REQUEST_CODE);
        }
        else
        {
            checkSplashThenEnter();
        }
	}
	
	/**
	 * If a splash ad opens, this activity finishes, and the callback later starts the target from
	 * the activity it is handed. When launched is already true, the callback only finishes that
	 * activity, so the target is not started twice in one launch.
	 */
	private void checkSplashThenEnter()
	{
		if(splashManager!=null)
		{
			splashManager.setSplashCallback(new SplashManager.SplashCallback() {
				
				@Override
				public void onEnterMainActivity(Activity activity) {
					if(!launched)
					{
						startOpenActivity(activity);
					}
					else
					{
						activity.finish();
					}
				}
			});
			// With withSplashAd false the ad is skipped; otherwise openSplash reports whether an
			// ad opened, and only then does this activity finish and leave entry to the callback.
			if(!VigameLoader.withSplashAd || !splashManager.openSplash(this)) {
				enterMainActivity();
			} else {
				finish();
			}
		}
		else
		{
			enterMainActivity();
		}
	}
	
	private void showSplashImage() {
		// An empty path skips the image; an I/O error only logs, leaving hasSplashLayout false so
		// entry is not delayed.
		if(VigameLoader.splashFile.length() > 0) {
			InputStream is;
			try {
				is = getAssets().open(VigameLoader.splashFile);
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				LayoutParams framelayoutParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				FrameLayout layout = new FrameLayout(this);
				layout.setLayoutParams(framelayoutParams);

				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				ImageView splashView = new ImageView(this);
				// FIT_XY stretches the bitmap to fill the screen, ignoring its aspect ratio.
				splashView.setScaleType(ScaleType.FIT_XY);
				splashView.setLayoutParams(layoutParams);
				splashView.setImageBitmap(bitmap);
				layout.addView(splashView);
				this.setContentView(layout);
				hasSplashLayout = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {     
		// Back and Home key events are consumed, so these keys cannot close the launch screen
		// while it waits.
		if ( keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {         
				return true;     
			} else {         
				return super.onKeyDown(keyCode, event);     
			} 
	}
	
	static void enterMainDelayed(final Activity activity)
	{
	     // The Handler binds to the calling thread's looper, so this must be called on a thread
	     // that has one, such as the main thread.
	     new Handler().postDelayed(new Runnable(){    
	            @Override
	            public void run() {    
	         	   startOpenActivity(activity);
	            }    
	        }, 1500); 
	}

	public void enterMainActivity() {
		if(hasSplashLayout) {
			enterMainDelayed(this);
		} else {
			startOpenActivity(this);
		}
	}

	private static void startOpenActivity(Activity activity) {
		// With an empty name nothing is started but the activity still finishes, closing the
		// launch screen; launched becomes true only after startActivity returns.
		if(openActivityName != null && openActivityName.length() > 0) {
			Intent intent = new Intent();
			intent.setClassName(activity, openActivityName);
			if(launchData != null) {
				intent.setData(launchData);
			}
			activity.startActivity(intent);
			launched = true;
		}

		activity.finish();
	}

	private void requestPermissions(Activity activity,String[] permissionArray,int requestCode)
	{
		ActivityCompat.requestPermissions(activity,permissionArray,requestCode);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		switch (requestCode) {
		
			case PERMISSION_REQUEST_CODE:
	            // A denial, or an empty result from a cancelled request, is reported through
	            // Util.permissionReadPhoneDenied, and startup continues either way.
	            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
	            	Util.permissionReadPhoneDenied();
	            }
	            checkSplashThenEnter();
	            break;
	        default:
	            break;
		}
	}
	
	void showConfirmDialog(Activity activity, CharSequence title, CharSequence msg,
			DialogInterface.OnClickListener positiveListener) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("允许", positiveListener)
				.setNegativeButton("拒绝", null)
				.show();
	}
	
	private void hideVirtualButtons() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				// The six flags read by reflection are OR-ed into one mask that hides the status
				// and navigation bars in sticky immersive mode and lays content out behind them.
				int uiOptions = (int) VigameReflectionHelper.getStaticField(View.class ,"SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION") | (int) VigameReflectionHelper.getStaticField(View.class , "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN")
						| (int) VigameReflectionHelper.getStaticField(View.class , "SYSTEM_UI_FLAG_HIDE_NAVIGATION") | (int) VigameReflectionHelper.getStaticField(View.class , "SYSTEM_UI_FLAG_FULLSCREEN")
						| (int) VigameReflectionHelper.getStaticField(View.class , "SYSTEM_UI_FLAG_IMMERSIVE_STICKY") | (int) VigameReflectionHelper.getStaticField(View.class , "SYSTEM_UI_FLAG_LAYOUT_STABLE");

				VigameReflectionHelper.invokeMethod(getWindow().getDecorView(), "setSystemUiVisibility", new Class[] { int.class }, new Object[] { uiOptions });
			} catch (NullPointerException e) {
				Log.e(TAG, "hideVirtualButton", e);
			}
		}
	}
}
