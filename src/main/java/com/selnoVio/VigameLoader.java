/*
 * Acts as a static hub that binds each optional module manager once and forwards application and
 * activity lifecycle events to whichever managers were found. attachBaseContext runs first: it
 * binds PHManager in every process, and in the main process calls init2, which binds the other
 * managers and reads ConfigVigame.xml from assets into the static open-activity, orientation,
 * splash and SDK fields. onCreate then registers an activity counter that detects when the app
 * goes to the background, and setWindowFocus later combines that flag with window focus in
 * awakenIfReady to trigger a wake-up ad once per return. Each forwarding method skips managers
 * left null.
 */
package com.selnoVio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.dmservice.Param;
import com.google.dmservice.Util;
import com.google.extra.GameHelper;
import com.norneVio.ADManager;
import com.norneVio.SplashManager;
import com.drameVio.ExtentionManager;
import com.sysaTia.PHManager;
import com.lanreLio.PayManager;
import com.ralbeFen.SocialManager;
import com.melleTo.DataTJManager;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VigameLoader {
	public static final String TAG = "VigameLoader";

	/**
	 * Only onActivityCreate in this class assigns it, and nothing here clears it on destroy, so it
	 * keeps pointing at the last created activity.
	 */
	public static Activity currentActivity;

	public static CoreManager coreManager = null;
	public static PayManager payManager = null;
	public static ADManager adManager = null;
	public static SocialManager socialManager = null;
	public static DataTJManager dataTJManager = null;
	public static ExtentionManager extentionManager = null;
	public static PHManager phManager = null;
	public static SplashManager splashManager = null;
	
	/**
	 * Fully qualified class name from the GameOpenActivity tag; stays empty when the tag or the
	 * asset is absent.
	 */
	public static String openActivityName = ""; 
	/**
	 * Defaults to portrait; init2 changes it only for the exact text portrait or landscape,
	 * ignoring case but not trimmed, so any other value keeps the default.
	 */
	public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;  
	public static boolean isPortrait() {
		return screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
	
	/**
	 * Asset path of a splash image; an empty string means no image is shown.
	 */
	protected static String splashFile = "";
	protected static boolean withSplashAd = true;
	/**
	 * When true, onActivityCreate loads the native vigame library.
	 */
	private static boolean isSdk = false;
	
	/**
	 * Counts activities between onActivityStarted and onActivityStopped; reaching zero marks the
	 * app as in the background.
	 */
	private static int startedActivityCount;
	private static boolean inBackground;
	/**
	 * Sampled from adManager at the moment the app goes to the background, and consumed once by
	 * awakenIfReady.
	 */
	private static boolean awakenAdSuitable;
	
	/**
	 * Guards init2 so managers bind and the config is parsed at most once per process.
	 */
	private static boolean initialized = false;
	private static boolean hasWindowFocus;

	/**
	 * A null process name, from a null list or no matching pid, makes equals return false, so the
	 * process is then treated as not the main one.
	 */
	public static boolean isMainProcess(Context context){
		String packageName = context.getPackageName();
		Log.d(TAG,"packageName = "+packageName);
		String processName = getProcessName(context);
		Log.d(TAG,"processName = "+processName);
		return packageName.equals(processName);
	}
		
	public static String getProcessName(Context context) {
				int pid = android.os.Process.myPid();
				return getProcessNameByPid(context,pid);
	}
	
	/**
	 * Scans running app processes for the pid and returns the first match's name, or null when the
	 * list is null or nothing matches.
	 */
	public static String getProcessNameByPid(Context context,int pid) {
				ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
				if (appProcessInfos == null) {
					return null;
				} else {
					for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
						if (appProcess.pid == pid) {
							return appProcess.processName;
						} 
					}
				}
				return null;
	}

	public static void init2(final Context context) {
		if(initialized) {
			return;
		}
		// Set before any work, so a failure partway through is not retried by a later call.
		initialized = true;

		// each module is optional: its manager is only bound when the class is packaged
		try
	    {
	        // Probing with Class.forName first makes a missing class raise the checked exception
	        // caught below, before the getInstance reference is reached.
	        Class.forName("com.selnoVio.CoreManager");
           	coreManager = CoreManager.getInstance();
	    } catch (ClassNotFoundException e) {
	         
	    }
		
		try
        {
            Class.forName("com.lanreLio.PayManager");
            payManager = PayManager.getInstance();
        } catch (ClassNotFoundException e) {
        	
        }
		
		try
        {
            Class.forName("com.norneVio.ADManager");
            adManager = ADManager.getInstance();
        } catch (ClassNotFoundException e) {
        	        	
        }
		
		try
        {
            Class.forName("com.drameVio.ExtentionManager");
            extentionManager = ExtentionManager.getInstance();
        } catch (ClassNotFoundException e) {
        	
        }
		
		try
        {
            Class.forName("com.melleTo.DataTJManager");
            dataTJManager = DataTJManager.getInstance();
        } catch (ClassNotFoundException e) {
        	
        }
		
		try
        {
            Class.forName("com.ralbeFen.SocialManager");
            socialManager = SocialManager.getInstance();
        } catch (ClassNotFoundException e) {
        	
        }
		
		try
        {
            Class.forName("com.norneVio.SplashManager");
            splashManager = SplashManager.getInstance();
        } catch (ClassNotFoundException e) {
        	
        }
		
		// Any error opening or parsing the asset, including its absence, is swallowed; fields
		// assigned before the failure keep their new values and the rest keep their defaults.
		try {
        	InputStream is = context.getAssets().open("ConfigVigame.xml");
        	DocumentBuilderFactory dbf = DocumentBuilderFactory
    			    .newInstance();
    			DocumentBuilder db = dbf.newDocumentBuilder();
    			Document doc;
    			try {
    				doc = db.parse(is);
    			} finally {
    				// Closing in finally releases the asset stream even when parsing throws.
    				is.close();
    			}
    			Element docEle = doc.getDocumentElement();
    			
    			{
        			// Only the first element with each tag is read; item(0) returns null when the
        			// tag is missing, which the null check covers.
        			Element element = (Element) docEle
        					.getElementsByTagName("GameOpenActivity").item(0);
        			if (element != null) {
    					String text = element.getTextContent();
    					if (text != null) {
    						openActivityName = text.trim();
    					}
    				}
    			}
    			{
        			Element element = (Element) docEle
        					.getElementsByTagName("ScreenOrientation").item(0);
        			if (element != null) {
    					String text = element.getTextContent();
    					if (text != null) {
    						if(text.equalsIgnoreCase("portrait"))
    						{
    				        	screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    						}
    						else if(text.equalsIgnoreCase("landscape"))
    						{
    							screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    						}
    					}
    				}
    			}
    			{
    				Element element = (Element) docEle
        					.getElementsByTagName("SplashFile").item(0);
    				if (element!=null) {
    					// The text is trimmed, so whitespace around the path in the XML does not
    					// reach getAssets().open.
    					splashFile = element.getTextContent().trim();
    				}
    			}
    			{
        			Element element = (Element) docEle
        					.getElementsByTagName("IsSDK").item(0);
        			if (element != null) {
    					String text = element.getTextContent();
    					if (text != null) {
    						// parseBoolean gives true only for true in any case, with no trimming;
    						// TRUE yields true, while " true" or yes yields false.
    						isSdk = Boolean.parseBoolean(text);
    					}
    				}
    			}
    			{
        			Element element = (Element) docEle
        					.getElementsByTagName("WithSplashAD").item(0);
        			if (element != null) {
    					String text = element.getTextContent();
    					if (text != null) {
    						// Parsed like IsSDK, so a present but unrecognised value turns the
    						// splash ad off, while a missing tag keeps the default true.
    						withSplashAd = Boolean.parseBoolean(text);
    					}
    				}
    			}
		}catch(Exception e){
			
		}
	}
	
	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * PHManager is bound and given the application before the main-process check, so it is set up
	 * in every process; the other managers are set up only in the main process, after init2 has
	 * bound them.
	 */
	public static void attachBaseContext(Application application,Context context) {
		if(phManager == null)
		{
			try
	        {
	            Class.forName("com.sysaTia.PHManager");
	            phManager = PHManager.getInstance();
	        } catch (ClassNotFoundException e) {
	        	
	        }
		}
		
		if(phManager != null)
		{
			phManager.setApplication(application,context);
		}
		
		if(isMainProcess(application))
		{
			init2(context);
			if(payManager != null) {
				payManager.init(application,context);
			}
			if(adManager != null)
			{
				adManager.applicationAttachBaseContext(application, context);
			}
			if(dataTJManager != null)
			{
				dataTJManager.setApplication(application, context);
			}
			if(splashManager != null)
			{
				splashManager.applicationAttachBaseContext(application, context);
			}
		}
	}
	
	public static void onCreate(Application application) {
		// Relies on attachBaseContext having bound the managers; in a non-main process only
		// phManager is notified.
		if(phManager != null)
		{
			phManager.onApplicationCreate(application);
		}
		
		if(isMainProcess(application))
		{
			if(coreManager != null) {
				coreManager.onApplicationCreate(application);
			}
			if(payManager != null)
			{
				payManager.onCreateApplication(application);
			}
			if(splashManager != null)
			{
				splashManager.applicationOnCreate(application);
			}
			if(adManager != null)
			{
				adManager.applicationOnCreate(application);			
			}
			if(dataTJManager != null)
			{
				dataTJManager.setApplication(application);
			}
			// Activity lifecycle callbacks need API 14; below that inBackground is never set, so
			// awakenIfReady never triggers the awaken ad.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
					
					@Override
					public void onActivityStopped(Activity activity) {
						// Example: two started activities stopping in turn drop the count from 2
						// to 1 to 0; only the last stop marks the background and samples whether
						// an awaken ad suits.
						startedActivityCount--;
						if(startedActivityCount == 0) {
							inBackground = true;
							awakenAdSuitable = adManager != null && adManager.isAwakenADSuitable();
						}
					}
					
					@Override
					public void onActivityStarted(Activity activity) {
						startedActivityCount++;
					}
					
					@Override
					public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
						
					}
					
					@Override
					public void onActivityResumed(Activity activity) {
						
					}
					
					@Override
					public void onActivityPaused(Activity activity) {
						
					}
					
					@Override
					public void onActivityDestroyed(Activity activity) {
						// Clears the background flag when an activity is destroyed while none is
						// started, so awakenIfReady will not treat a later focus gain as a return
						// from the background.
						if(startedActivityCount == 0) {
							inBackground = false;
						}
					}
					
					@Override
					public void onActivityCreated(Activity activity,
							Bundle savedInstanceState) {
						
					}
				});
			}
		}
	}
	
	public static void onActivityCreate(Activity activity) {
		// Records the activity as current, optionally loads the native library, points the Util
		// and Param static contexts and GameHelper at it, then hands it to each bound manager.
		currentActivity = activity;
		if(isSdk)
		{
			try
			{
				// Catching UnsatisfiedLinkError alongside Exception means a missing native library
				// only prints a stack trace and startup goes on.
				System.loadLibrary("vigame");
			}
			catch(Exception | UnsatisfiedLinkError e)
			{
				e.printStackTrace();
			}
		}
		
		Util.context = activity;
		Param.context = activity;
		GameHelper.getInstance().init(activity);
		if(coreManager != null) {
			coreManager.onActivityCreate(activity);
		}
		if(payManager != null)
		{
			payManager.attachActivity(activity);
		}
		if(adManager != null)
		{
			adManager.activityOnCreate(activity);
		}
		if(extentionManager != null)
		{
			extentionManager.activityOnCreate(activity);
		}
		if(socialManager != null) 
		{
			socialManager.init(activity);
		}
		if(dataTJManager != null)
		{
			dataTJManager.setActivity(activity);
		}
		if(phManager != null)
		{
			phManager.onActivityCreate(activity);
		}

	}
	
	public static void onActivityResume(Activity activity)
	{
		if(payManager!=null)
		{
			payManager.onActivityResumed(activity);
		}
		if(adManager != null)
		{
			adManager.activityOnResume(activity);			
		}
		if(socialManager != null)
		{
			socialManager.onActivityResumed(activity);
		}
		if(dataTJManager != null)
		{
			dataTJManager.onResume(activity);
		}
		if(phManager != null)
		{
			phManager.onActivityResume(activity);
		}
	}
	
	public static void onActivityPause(Activity activity)
	{
		if(payManager!=null)
		{
			payManager.onActivityPaused(activity);
		}
		if(adManager != null)
		{
			adManager.activityOnPause(activity);
		}
		if(socialManager != null)
		{
			socialManager.onActivityPaused(activity);
		}
		if(dataTJManager != null)
		{
			dataTJManager.onPause(activity);
		}
		if(phManager != null)
		{
			phManager.onActivityPause(activity);
		}
	}
	
	public static void onActivityDestroy(Activity activity)
	{
		// Also reached through VigameLoaderNative.onExit with the current activity.
		if(payManager!=null)
		{
			payManager.onActivityDestroyed(activity);
		}
		if(adManager != null)
		{
			adManager.activityOnDestroy(activity);			
		}
		if(socialManager != null)
		{
			socialManager.onActivityDestroyed(activity);
		}
		if(dataTJManager != null)
		{
			dataTJManager.onDestroy(activity);
		}
		if(phManager != null)
		{
			phManager.onActivityPause(activity);
		}
	}
	
	public static void onActivityRestart(Activity activity)
	{		
		if(socialManager != null)
		{
			socialManager.onActivityRestarted(activity);
		}
		if(payManager != null)
		{
			payManager.onRestart(activity);
		}
		if(adManager != null)
		{
			adManager.activityOnRestart(activity);
		}
	}
	
	public static void onActivityStart(Activity activity)
	{
		if(socialManager != null)
		{
			socialManager.onActivityStarted(activity);
		}
		if(phManager != null)
		{
			phManager.onActivityStart(activity);
		}
	}
	
	public static void onActivityStop(Activity activity)
	{
		if(socialManager != null)
		{
			socialManager.onActivityStopped(activity);
		}
		if(payManager != null)
		{
			payManager.onStop(activity);
		}
	}
	
	public static void onActivityNewIntent(Activity activity,Intent intent)
	{
		if(socialManager != null)
		{
			socialManager.onNewIntent(activity, intent);
		}
		if(payManager != null)
		{
			payManager.onNewIntent(intent);
		}
	}
	
	public static void onActivityResult(Activity activity,int requestCode,int responseCode,Intent data)
	{
		if(coreManager != null)
		{
			coreManager.onActivityResult(activity, requestCode, responseCode, data);
		}
		if(socialManager != null)
		{
			socialManager.onActivityResult(activity, requestCode, responseCode, data);
		}
		if(payManager != null)
		{
			payManager.onActivityResult(activity, requestCode, responseCode, data);
		}
		if(dataTJManager != null)
		{
			dataTJManager.onActivityResult(activity, requestCode, responseCode, data);
		}
		if(phManager != null)
		{
			phManager.onActivityResult(activity, requestCode, responseCode, data);
		}
	}
	
	public static void onActivityConfigurationChanged(Activity activity,Configuration newConfig)
	{
		if(socialManager != null)
		{
			socialManager.onConfigurationChanged(activity, newConfig);
		}
	}
	
	/**
	 * Gaining focus is the point at which a return from the background is acted on, since the
	 * awaken ad needs a focused window.
	 */
	public static void setWindowFocus(Activity activity,boolean hasFocus)
	{		
		hasWindowFocus = hasFocus;
		if(hasFocus) {
			awakenIfReady();
		}
	}
	
	public static void onActivitySaveInstanceState2(Activity activity,Bundle outState) {
		if(socialManager != null)
		{
			socialManager.onSaveInstanceState(activity, outState);
		}
	}
	
	/**
	 * The runnable is passed straight to the ad manager; with no ad module bound it is dropped.
	 */
	public static void setOnResetGameFocus(Runnable runnable) {
		if(adManager != null)
		{
			adManager.setOnResetGameFocus(runnable);
		}
	}
	
	/**
	 * Returns whether the ad manager consumed the back press, or false when no ad module is bound,
	 * leaving the caller's default handling.
	 */
	public static boolean onBackPressed() {
		if(adManager != null)
		{
			return adManager.onBackPressed();
		}
		return false;
	}
	
	static void awakenIfReady() {
		// Both flags are cleared before onAwaken runs, so it fires once per trip to the
		// background. Example: the app goes to the background with awakenAdSuitable true and focus
		// returns, so onAwaken runs; a second focus gain finds inBackground false and does
		// nothing.
		if(hasWindowFocus && inBackground) {
			inBackground = false;
			if(awakenAdSuitable) {
				awakenAdSuitable = false;
				if(adManager != null)
				{
					adManager.onAwaken();
				}
			}
		}
	}
}
