package com.google.extra;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * System actions for the game.
 */
public class SysManager {

	/**
	 * Hands the APK file to the system's package installer.
	 */
	public static void installApp(File file) {
		Context context = GameHelper.getInstance().getContext();
		if (context == null || file == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
