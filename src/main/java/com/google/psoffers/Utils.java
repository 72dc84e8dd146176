package com.google.psoffers;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Permission, package and notification helpers.
 */
public class Utils {

	public static boolean checkPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean checkAppInstall(Context context, String packageName) {
		if (context == null || packageName == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static int dpToPx(float dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Scales a banner picture to the width of the screen and the height of a notification (64dp).
	 */
	public static Bitmap scaleNotificationBitmap(Context context, Bitmap bitmap) {
		return scaleBitmap(bitmap, context.getResources().getDisplayMetrics().widthPixels, dpToPx(64.0f));
	}

	/**
	 * A notification with the app's icon that cancels itself when tapped.
	 */
	@SuppressWarnings("deprecation")
	public static Notification createNotification(Context context, String title, String text, String ticker,
			Bitmap largeIcon, PendingIntent contentIntent) {
		int icon = context.getApplicationInfo().icon;
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(ticker)
				.setAutoCancel(true);
		if (largeIcon != null) {
			builder.setLargeIcon(largeIcon);
		}
		if (contentIntent != null) {
			builder.setContentIntent(contentIntent);
		}
		return builder.build();
	}
}
