/*
 * Static helpers that hand device, app and environment facts to callers as plain values:
 * identifiers and counters from the service Util class, package and version data from the context
 * held by the GameHelper singleton, storage paths, network type, locale, channel metadata and a
 * clipboard write. Several getters turn a null result into an empty string so callers get text;
 * others pass the source value on as is. Methods that read GameHelper's context need that context
 * set first, and only some of them check it for null.
 */
package com.google.extra.platform;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;

import com.google.dmservice.MMPayUtils;
import com.google.dmservice.Payment;
import com.google.dmservice.Util;
import com.google.extra.GameHelper;

import java.io.File;
import java.util.Locale;

public class Utils {
	
	/**
	 * Implemented in native code; calling it throws UnsatisfiedLinkError unless a library that
	 * binds this method has been loaded.
	 */
	native public static String generateSign(String data, int type);
	
	/**
	 * Null from the service becomes an empty string, the same pattern used by get_imei, macaddress
	 * and get_mmid.
	 */
	public static String get_imsi(){
		String imsi = Util.gbmcGetActiveImsi();
		if(imsi == null){
			imsi = "";
		}
		return imsi;
	}
	
	public static String get_imei(){		
		String imei = Util.gbmcGetImei();
		if(imei == null){
			imei = "";
		}
		return imei;
	}
	
	public static String macaddress(){
		String mac = Util.gbmcGetLocalMacAddress();
		if(mac == null){
			mac = "";
		}
		return mac;
	}
	
	public static String get_lsn(){
		// Concatenating with an empty string turns whatever the service returns into text, so a
		// number 7 becomes "7" and a null reference becomes "null" rather than an empty string.
		return ""+Util.gbmcGetSwLSN();
	}
	
	public static String get_prjid(){
		return ""+Util.gbmcGetProjectId();
	}
	
	public static String get_package_name(){
		return GameHelper.getInstance().getContext().getPackageName();
	}
	
	/**
	 * 返回产品id (appid)
	 * */
	public static String get_appid(){
		return ""+Util.gbmcGetProductId();
	}
	
	public static String get_app_ver(){
		String versionName = "";
        try {
        	if(GameHelper.getInstance().getContext() != null){
                // A null context, or a package that cannot be found, leaves the empty default; the
                // lookup failure is only logged.
                PackageInfo packageInfo = GameHelper.getInstance().getContext().getPackageManager().getPackageInfo(GameHelper.getInstance().getContext().getPackageName(), 0);
                versionName = packageInfo.versionName;
        	}
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
	}
	
	public static String get_ext_path(){
        // Falls back to internal storage when external storage is not mounted, and again when
        // getExternalFilesDir returns null, so a directory path is returned either way.
        if(!checkCardState(GameHelper.getInstance().getContext())){
            return getWritablePath();
        }
        File sdcardDir = GameHelper.getInstance().getContext().getExternalFilesDir(null);
        if(sdcardDir != null){
            return sdcardDir.getAbsolutePath();
        }else{
            return getWritablePath();
        }
	}
	
	public static String get_wrt_path(){
		return getWritablePath();
	}
	
	 //检测sdcard是否可用
    public static boolean checkCardState(Context context) {
        // Reads only the global mounted state of primary external storage; the context argument
        // plays no part in the result.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    public static String get_mmid(){
    	String channelID = MMPayUtils.getMMChannelID(GameHelper.getInstance().getContext());
    	if(channelID == null){
    		channelID = "";
    	}
    	return channelID;
    }
    
    public static String get_mobile(){
    	// Unlike the other identity getters, this passes the service's result through without
    	// replacing null.
    	return Util.gbmcGetPhoneNum();
    }
    /**
     * 判断网络联网类型
     * 0：没有网络可用
     * 1：移动网络
     * 2：wifi
     * 3：以太网
     * 4：蓝牙
     * */
    public static int get_net_state(){
    	// Wi-Fi, Ethernet and Bluetooth are recognised from the active network's type; any other
    	// active type, for example a VPN, yields 1 only if the mobile network is separately
    	// reported as connected, else 0.
    	ConnectivityManager cm = (ConnectivityManager) GameHelper.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
    	if (activeNetInfo == null) {
			return 0;
		}
    	int netType = activeNetInfo.getType();
		
    	if (netType == ConnectivityManager.TYPE_WIFI) {
    		return 2;
    	}else if (netType == ConnectivityManager.TYPE_ETHERNET) {
    		return 3;
    	}else if (netType == ConnectivityManager.TYPE_BLUETOOTH) {
			return 4;
		} else {
			NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
				return 1;
			}
			return 0;
		}
    }
    
    private static String getWritablePath(){
        // App-private internal directory, the fallback for both path getters.
        return GameHelper.getInstance().getContext().getFilesDir().getAbsolutePath();
    }
    
    public static String getAppName(){
    	String appname = "";
    	if(GameHelper.getInstance().getContext() != null){
	    	 try {
	 	        // Requires the helper's context to be an Activity, since it is cast to reach the
	 	        // Application's package name; the label comes from that package's ApplicationInfo.
	 	        PackageInfo packageInfo = GameHelper.getInstance().getContext().getPackageManager().getPackageInfo(((Activity)GameHelper.getInstance().getContext()).getApplication().getPackageName(), 0);
	 	        appname = packageInfo.applicationInfo.loadLabel(GameHelper.getInstance().getContext().getPackageManager()).toString();
	 	
	 	   } catch (NameNotFoundException e) {
	 	        e.printStackTrace();
	 	   }
    	}
       return  appname;
   
   }
    
    /**
     * 返回系统运行时间/ms
     *
     * */
    public static long getElapsedRealtime(){
    	return SystemClock.elapsedRealtime();
    }
    
    public static boolean checkAppInstall(String packageName){
    	// Uses the service Util's static context rather than GameHelper's.
    	return com.google.psoffers.Utils.checkAppInstall(Util.context, packageName);
    }
    
    public static int getPayTimes(){
		return Payment.getPayTimes(GameHelper.getInstance().getContext());
    }
    
    public static String getCountry(){
    	return Locale.getDefault().getCountry();
	}
    
    public static void setStringToPasterBoard(final String text){
		// The clipboard write is posted to the UI thread of the helper's Activity; below API 11
		// the runnable runs but sets nothing, and with a null context nothing is posted.
		if(GameHelper.getInstance().getContext() != null){
			((Activity)GameHelper.getInstance().getContext()).runOnUiThread(new Runnable() {
			
				@Override
				public void run() {
					ClipboardManager clipboardManager=(ClipboardManager)GameHelper.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					if(clipboardManager!=null)
					{
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
						{
							ClipData clip=ClipData.newPlainText("Label", text);
							clipboardManager.setPrimaryClip(clip);
						}
					}
				}
			});
		}
    }
    
    public static String getAdvertisingId() {
		return GameHelper.getInstance().getAdvertingIDGetter().getADID();
	}
    
    
    public static String getChannel(){
    	String channel = "";
    	Context cx = GameHelper.getInstance().getContext();
    	if(cx != null){
        	try {
				final ApplicationInfo info = cx.getPackageManager().getApplicationInfo(cx.getPackageName(),PackageManager.GET_META_DATA);
				if(info != null && info.metaData != null){
				    // The first key sets a base value with "unknow" as its default, and the second
				    // key overrides it when present: only the first key set to "a" gives "a", both
				    // keys give the second's value, neither gives "unknow"; without metadata the
				    // result stays empty.
				    channel = info.metaData.getString("com.vigame.sdk.channel","unknow");
				    channel = info.metaData.getString("com.google.purchase.channel",channel);
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
        }
        return channel;
    }
}
