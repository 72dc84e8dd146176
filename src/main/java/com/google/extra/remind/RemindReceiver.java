/*
 * Handles the broadcasts that drive reminders: the one-shot alarm that posts a reminder and
 * advances the schedule, repeat alarms that post a notification whose tap relaunches the app, that
 * tap itself, and Wi-Fi network changes that arm a short alarm when a reminder is due. State lives
 * in the Reminder singleton and its preferences; this receiver only dispatches and builds
 * notifications. A repeat alarm's extras lose their text and id, the rest ride the notification's
 * tap intent, and launchApp hands them to the app as a nested bundle.
 */
package com.google.extra.remind;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.sysaTia.Agents.UMengAgent;

import java.lang.reflect.Method;

public class RemindReceiver extends BroadcastReceiver {
	
	public static final String ALARM_ENABLE_ACTION = "com.Remind.alarm.enable";
	public static final String ALARM_REPEAT_ACTION = "com.Remind.alarm.repeat";
	public static final String LAUNCH_APP_ACTION = "com.Remind.launch.app";

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent == null)
			return;

		String action = intent.getAction();

		// Wi-Fi state is read for every broadcast but only consulted in the network-change case.
		WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
		int wifistate=wifimanager.getWifiState(); 
		
		Reminder reminder = Reminder.getInstance();
		RLog.d("onReceive:" + action);
		if (action.equals(ALARM_ENABLE_ACTION)) {
			String text = reminder.getRemindText(context);
			reminder.notif(context, text);
			// Order matters: the text is shown first, then the request day advances and a fresh
			// time is recorded, restarting the wait that isNeedRemind measures.
			reminder.genarateRemindDay(context);
		} else if (action.equals(ALARM_REPEAT_ACTION)) {
			repeatAction(context, intent);
		} else if (action.equals(LAUNCH_APP_ACTION)) {
			launchApp(context, intent);
		}else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				&& wifistate==WifiManager.WIFI_STATE_ENABLED
				&& reminder.isNeedRemind(context)){
			// Arms the reminder 30 seconds out; remindAfterMills throws when Reminder.init has not
			// run in this process and returns quietly when reminding is disabled.
			try {
			    reminder.remindAfterMills(context, 30 * 1000L);
			}catch (Exception e) {
			    e.printStackTrace();
			    RLog.i("does not init Reminder!");
			}
		}

	}

	private void repeatAction(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String text = bundle.getString("RemindRepeatText");
		int id = bundle.getInt("RemindRepeatId");
		// Text and id are removed so the bundle passed on holds only the caller's own parameters.
		bundle.remove("RemindRepeatText");
		bundle.remove("RemindRepeatId");
		RLog.d("repeatsText=" + text + ",id=" + id);
		notifLaunchSelf(context, id, text, bundle);
	}

	void launchApp(Context context, Intent intent) {
		Bundle rBundle = intent.getExtras();
		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		Intent launchAppIntent = pm.getLaunchIntentForPackage(packageName);
	
		if (rBundle != null) {
			// A copy of the extras is attached under "RUserinfo" for the launched activity to
			// read.
			launchAppIntent.putExtra("RUserinfo", new Bundle(rBundle));
		}
		// When the app's process is already running only NEW_TASK is set; otherwise
		// RESET_TASK_IF_NEEDED is added too.
		if (UMengAgent.isActivityRunningProcess(context, packageName)) {
			launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			launchAppIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		context.startActivity(launchAppIntent);
	}

	private void notifLaunchSelf(Context context,  int id, String text,
			Bundle bundle) {
		Intent intent = new Intent(context, RemindReceiver.class);
		intent.setAction(LAUNCH_APP_ACTION);
		intent.putExtras(new Bundle(bundle));
		// The reminder id doubles as the request code, so taps for different ids keep separate
		// pending broadcasts; ONE_SHOT lets each be used once.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, id,
				intent, PendingIntent.FLAG_ONE_SHOT);

		Resources res = context.getResources();

		// Looks up a drawable named icon in the app's own resources; 0 means not found, so a
		// system icon is used.
		int drawable = res.getIdentifier("icon", "drawable",
				context.getPackageName());
		if (drawable == 0) {
			drawable = android.R.drawable.sym_action_chat;
		}

		Notification notif = null;
		// Three paths by API level: below 11 the notification is filled in by reflection, 11 to 15
		// uses getNotification, 16 and up uses build.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			Method method;
			notif = new Notification();
			try {
				method = notif
						.getClass()
						.getMethod(
								"setLatestEventInfo",
								new Class[] { Context.class,
										CharSequence.class, CharSequence.class,
										PendingIntent.class });
				method.invoke(notif, context,
						text, "点击进入", contentIntent);
				notif.icon = drawable;
			} catch (Exception e) {
				Log.w("AdNotify", "Method not found", e);
				return;
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			Notification.Builder builder = new Notification.Builder(context)
					.setContentTitle(text)
					.setContentText("点击进入").setSmallIcon(drawable)
					.setContentIntent(contentIntent);
			notif = builder.getNotification();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Notification.Builder builder = new Notification.Builder(context)
					.setContentTitle(text)
					.setContentText("点击进入").setSmallIcon(drawable)
					.setContentIntent(contentIntent);
			notif = builder.build();
		}
		// Auto-cancel removes it once tapped; posting under the reminder id replaces an earlier
		// notification with the same id.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
				id, notif);
	}

}
