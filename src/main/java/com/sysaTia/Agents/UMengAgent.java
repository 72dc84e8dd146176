/*
 * Adapts the Umeng push SDK to the BasePHAgent interface. On application create it registers the
 * device and installs two handlers: one builds custom notification layouts, the other turns a
 * notification's custom payload into an activity, package or URL launch. The click handler also
 * saves the raw payload in pendingAction. onActivityStart passes it to native code after a
 * one-second delay. Tag and alias calls forward to PushAgent, which init must have created first.
 */
package com.sysaTia.Agents;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.psoffers.Utils;
import com.sysaTia.BasePHAgent;
import com.sysaTia.PHManagetNative;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMengAgent extends  BasePHAgent {

	/**
	 * Null until init runs; every forwarding method dereferences it.
	 */
	private PushAgent pushAgent;
	private static final String TAG = "UMengAgent";
	/**
	 * Raw custom payload of the last clicked notification, where empty means nothing is pending;
	 * the click handler writes it and the delayed runnable clears it.
	 */
	private String pendingAction = "";
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the agent, so the
	 * delayed runnable runs there.
	 */
	private Handler handler = new Handler();

	private HashMap<String,String> tags ;

	@Override
	public boolean init(Application application) {
		pushAgent = PushAgent.getInstance(application);

		pushAgent.register(new IUmengRegisterCallback() {

			@Override
			public void onSuccess(String deviceToken) {
				Log.d(TAG, "register  success  deviceToken = " +deviceToken);
			}
			@Override
			public void onFailure(String s, String s1) {
				Log.d(TAG, "register  onFailure  s = " + s + "   s1 = " + s1);
			}
		});

		initMessageHandler();
		initClickHandler();

		return true;
	}

	@Override
	public void onApplicationCreate( Application application ) {
		init(application);
	}

	@Override
	public void onActivityCreate(Activity activity) {
		PushAgent.getInstance( activity ).onAppStart();
	}

	@Override
	public void onActivityStart(Activity activity) {
		// Tested here to avoid posting when nothing is pending, and tested again in the runnable
		// because the field can change during the delay.
		if ( pendingAction.length() > 0 ) {

			// hand the pending custom action to native code shortly after the activity is back
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, " onResume  mActions = " + pendingAction );
					if(pendingAction.length() > 0 ) {
						PHManagetNative.nativeSetCustomerAction(pendingAction);
					}
					// Cleared even when empty, so each payload is delivered at most once: if
					// several starts post runnables within the second, only the first finds it
					// non-empty.
					pendingAction = "";
				}
			},1000);
		}
	}

	@Override
	public void onActivityResume(Activity activity) {

	}

	@Override
	public void onActivityPause(Activity activity) {

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void setDisplayNotificationNumber(int maxNumber) {
		pushAgent.setDisplayNotificationNumber(maxNumber);
	}

	@Override
	public void setDebug(boolean debug) {

	}

	@Override
	public void addTag(HashMap<String, String> tags) {
		// Only the map values are sent as tags and the keys are dropped; the result callback is
		// ignored.
		String[] tagsArray = valuesToArray(tags);
		pushAgent.getTagManager().add(new TagManager.TCallBack() {
			@Override
			public void onMessage(boolean success, ITagManager.Result result) {

			}
		},tagsArray);

	}

	@Override
	public void removeTag(HashMap<String, String> tags) {
		String[] tagsArray = valuesToArray(tags);
		pushAgent.getTagManager().delete(new TagManager.TCallBack() {
			@Override
			public void onMessage(boolean success, ITagManager.Result result) {

			}
		},tagsArray);
	}

	@Override
	public void reset2() {
		pushAgent.getTagManager().reset(new TagManager.TCallBack() {
			@Override
			public void onMessage(boolean success, ITagManager.Result result) {

			}
		});
	}

	@Override
	public void addAlias(String alias, int type) {
		// The alias type becomes a string such as ALIAS_3 for type 3; the result is ignored.
		pushAgent.addAlias(alias, "ALIAS_" + type, new UTrack.ICallBack() {
			@Override
			public void onMessage(boolean success, String message) {

			}
		});
	}

	@Override
	public void setPackageName(String packageName) {
		pushAgent.setResourcePackageName(packageName);
	}


	public void initMessageHandler( ) {

		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public Notification getNotification( Context context, UMessage msg) {

				String packageName = context.getPackageName();
				Resources res = context.getResources();
				Bitmap largeIcon = getLargeIcon( context, msg);
				int smallIconId = getSmallIconId(context, msg);

				Notification notification = Utils.createNotification( context, msg.title, msg.text, msg.ticker, largeIcon, null);
				// A negative small icon id keeps the icon set by createNotification.
				if ( smallIconId >= 0 )  notification.icon = smallIconId;

				switch (msg.builder_id) {
					case 1: {
						int layoutId = res.getIdentifier("wb_noti_layout_info", "layout", packageName);
						final RemoteViews views = new RemoteViews(packageName, layoutId );

						views.setTextViewText(res.getIdentifier("noti_app_name", "id", packageName), msg.title);
						views.setTextViewText(res.getIdentifier("noti_app_intro", "id", packageName), msg.text);

						final Bitmap scaledBitmap = Utils.scaleBitmap(largeIcon, Utils.dpToPx(48.0f), Utils.dpToPx(48.0f));
						views.setImageViewBitmap(res.getIdentifier("noti_icon", "id", packageName), scaledBitmap);

						notification.contentView = views;
					}
					break;

					case 2: {
						int layoutId = res.getIdentifier("wb_layout_banner", "layout", packageName);
						final RemoteViews views = new RemoteViews(packageName, layoutId);

						final Bitmap scaledBitmap = Utils.scaleNotificationBitmap(context, largeIcon );
						views.setImageViewBitmap( res.getIdentifier("noti_banner", "id", packageName ), scaledBitmap);

						notification.contentView = views;
					}
					break;

					case 3: {
						int layoutId = res.getIdentifier("wb_layout_public", "layout", packageName);
						final RemoteViews views = new RemoteViews( packageName, layoutId );

						views.setTextViewText(res.getIdentifier("wb_app_name", "id", packageName), msg.title);
						views.setTextViewText(res.getIdentifier("wb_introduce", "id", packageName), msg.text);

						final Bitmap scaledBitmap = Utils.scaleBitmap(largeIcon, Utils.dpToPx(48.0f), Utils.dpToPx(48.0f));
						views.setImageViewBitmap(res.getIdentifier("wb_app_icon", "id", packageName), scaledBitmap);

						notification.contentView = views;
					}
					break;

					default: {
						// The default case discards the notification built above and returns the
						// SDK's own.
						notification = super.getNotification(context, msg);
					}
				}
				return notification;
			}
		};
		pushAgent.setMessageHandler(messageHandler);

	}

	public void initClickHandler() {
		UmengNotificationClickHandler notificationClickHandler =  new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {

				HashMap<String,String> params = new HashMap<String,String>();

				String contents = msg.custom;
				// An empty payload returns before pendingAction is set, so nothing reaches native
				// code.
				if (contents == null || contents.length() == 0)  return;

				pendingAction = contents;
				Log.d(TAG, " dealWithCustomAction  contents = "+contents);
				// custom payload is a list of key=value pairs separated by commas
				String[] pairs = contents.split( COMMA );
				for ( String pair : pairs ) {
					// The limit of 2 keeps any further '=' inside the value, so url=a=b gives url
					// -> a=b; pairs without '=' are dropped.
					String[] keyValue = pair.split( EQUALS, 2 );
					if ( keyValue.length>1 ) {
						params.put(keyValue[0],keyValue[1]);
					}
				}
	
				String packageName =  params.get( ACTION_INTENT_TYPE_PACKAGE );
				String activityName = params.get( ACTION_INTENT_TYPE_ACTIVITY );
				String url =  params.get(ACTION_INTENT_TYPE_URL );

				// An activity plus a url starts that class in this app and passes the url as an
				// extra instead of opening it.
				if ( activityName != null && url != null ) {
					Intent intent = new Intent();
					intent.setClassName(context, activityName);
					intent.putExtra("custom", contents);
					intent.putExtra("url", url);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					Log.d(TAG, " dealWithCustomAction  activityName  " + activityName + "  url = " + url);
				}else if ( packageName != null && activityName != null ) {
					Intent intent = new Intent();
					intent.setClassName( packageName, activityName);
					
					intent.putExtra("custom", contents);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					Log.d(TAG, " dealWithCustomAction  activityName  " + activityName + "  packageName = " + packageName);
				} else if ( activityName != null ) {

					Intent intent = new Intent();
					intent.setClassName(context, activityName);
					intent.putExtra("custom", contents);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					Log.d(TAG, " dealWithCustomAction  activityName  " + activityName);

				} else if ( url != null ) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse( url ));
					intent.putExtra("custom", contents );
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					Log.d(TAG, " dealWithCustomAction  url  " + url);
				} else {

					// Fallback when the payload names no activity or url: a running process gets
					// only NEW_TASK, otherwise RESET_TASK_IF_NEEDED is added.
					Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
					launchIntent.putExtra("custom", contents);
					if (isActivityRunningProcess(context, context.getPackageName())) {
						launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else {
						launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(launchIntent);
					Log.d(TAG, " dealWithCustomAction    mActions" + pendingAction);
				}

			}
		};
		pushAgent.setNotificationClickHandler(notificationClickHandler);
	}

	/**
	 * Scans running processes for one whose name equals processName, skipping names containing
	 * system or com.android; callers pass the package name, which is an app's default main process
	 * name.
	 */
	public static boolean isActivityRunningProcess(Context context , String processName ) {

		boolean running = false;

		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();

		for( ActivityManager.RunningAppProcessInfo appProcess : appProcessList ) {
			if( !appProcess.processName.contains("system") &&
					!appProcess.processName.contains("com.android")) {
				if( appProcess.processName.equals( processName ) ) {
					running = true;
					break;
				}
			}
		}

		return running;
	}

	public HashMap<String,String> getTags() {
		return tags;
	}

	private void setTags( HashMap<String,String> tags ) {
		this.tags = tags;
	}

	/**
	 * Values come out in HashMap iteration order, which is unspecified; a null map gives a null
	 * array.
	 */
	private String[] valuesToArray( HashMap<String,String> items ) {
		if ( items != null ) {
			String[] tagsArray = new String[items.size()];
			int i = 0;
			for (Map.Entry<String, String> entry : items.entrySet()) {
				tagsArray[i] = entry.getValue();
				i++;
			}
			return tagsArray;
		}
		return null;
	}


	/**
	 * Keys recognised in the custom payload of a clicked notification.
	 */
	private static final String ACTION_INTENT_TYPE_PACKAGE = "package";
	private static final String ACTION_INTENT_TYPE_ACTIVITY = "activity";
	private static final String ACTION_INTENT_TYPE_URL = "url";

	private static final String COMMA = ",";
	private static final String EQUALS = "=";

}
