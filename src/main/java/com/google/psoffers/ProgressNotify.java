package com.google.psoffers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.dmservice.Defender;
import com.google.extra.SysManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a Defender in the notification bar. notiType 0 downloads linkUrl with its progress in a
 * notification and installs the file when done; notiType 3 posts title/message whose tap opens
 * the package named in linkUrl.
 */
public class ProgressNotify {

	public static final int TYPE_DOWNLOAD = 0;
	public static final int TYPE_OPEN_APP = 3;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private DownloadListener mListener = null;

	public ProgressNotify(Context context) {
		mContext = context;
	}

	public void setDownloadListener(DownloadListener listener) {
		mListener = listener;
	}

	public void Notify(Defender defender) {
		if (defender == null || defender.linkUrl == null) {
			return;
		}
		if (defender.notiType == TYPE_DOWNLOAD) {
			download(defender.linkUrl);
		} else if (defender.notiType == TYPE_OPEN_APP) {
			Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(defender.linkUrl);
			PendingIntent contentIntent = launch == null ? null
					: PendingIntent.getActivity(mContext, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
			show(defender.linkUrl.hashCode(), Utils.createNotification(mContext, defender.title, defender.message,
					defender.tip, null, contentIntent));
		}
	}

	private void show(int id, Notification notification) {
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}

	@SuppressWarnings("deprecation")
	private void showProgress(int id, String name, int percent) {
		int icon = mContext.getApplicationInfo().icon;
		show(id, new Notification.Builder(mContext)
				.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_sys_download)
				.setContentTitle(name)
				.setContentText(percent + "%")
				.setProgress(100, percent, false)
				.setOngoing(percent < 100)
				.build());
	}

	private void download(final String linkUrl) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onStart();
				}
			}
		});
		new Thread() {
			public void run() {
				final int id = linkUrl.hashCode();
				String name = Uri.parse(linkUrl).getLastPathSegment();
				if (name == null || name.length() == 0) {
					name = "download.apk";
				}
				File folder = mContext.getExternalFilesDir(null);
				final File file = new File(folder != null ? folder : mContext.getFilesDir(), name);
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(linkUrl).openConnection();
					int length = connection.getContentLength();
					InputStream in = connection.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int n, done = 0, shown = -1;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
						done += n;
						int percent = length > 0 ? (int) (done * 100L / length) : 0;
						if (percent != shown) {
							shown = percent;
							showProgress(id, name, percent);
						}
					}
					out.close();
					in.close();
					connection.disconnect();
					showProgress(id, name, 100);
				} catch (final Exception e) {
					mHandler.post(new Runnable() {
						public void run() {
							if (mListener != null) {
								mListener.onFailed(e.toString());
							}
						}
					});
					return;
				}
				mHandler.post(new Runnable() {
					public void run() {
						if (mListener != null) {
							mListener.onFinish(file.getAbsolutePath());
						}
						SysManager.installApp(file);
					}
				});
			}
		}.start();
	}
}
