/*
 * Drives the update UI on the main thread from messages. A show-dialog message carrying an
 * UpdateInfo opens the offer dialog, whose buttons start an UpdateRunnable thread, start a
 * notification download, dismiss the dialog, or quit the app. The download thread then posts
 * start, progress, finish and error messages back here. Those messages show, advance and hide one
 * shared ProgressDialog, and end either in installing the file or in an error dialog. updateInfo
 * is set by the offer dialog before any button listener reads it.
 */
package com.google.extra.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.dmservice.Defender;
import com.google.extra.SysManager;
import com.google.psoffers.DownloadListener;
import com.google.psoffers.ProgressNotify;

import java.io.File;

public class UpdateHandler extends Handler{

	/**
	 * version update type NONE
	 */
	public static final int UPDATE_TYPE_NONE = 0;
	/**
	 * version update type MUST
	 */
	public static final int UPDATE_TYPE_MUST = 1;
	/**
	 * version update type SELECT
	 */
	public static final int UPDATE_TYPE_SELECT = 2;
	
	/**
	 * versino dialog box type
	 */
	public static final int HANDLER_SHOW_ALEART_DIALOG = 1;
	
	/**
	 * thread
	 */
	Thread mThread = null;
	/**
	 * context
	 */
	Context mContext = null;
	/**
	 * progressDialog
	 */
	ProgressDialog mProgressDialog = null;
	
	/**
	 * Set by showSelectDialog; the download listeners read its downUrl, so they only work after an
	 * offer dialog has been shown.
	 */
	private UpdateInfo updateInfo = null;
	/**
	 * Starts the download in a background thread with a progress dialog.
	 */
	DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// mThread is never cleared, so only one download thread is started for the life of
			// this handler, however often the button is pressed.
			if (mThread == null)
			{
				mThread = new Thread(new UpdateRunnable(updateInfo.downUrl,UpdateHandler.this));
				mThread.start();
			}
		}
	};
	/**
	 * Starts the download shown in a notification.
	 */
	DialogInterface.OnClickListener updateNotifyListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The notification path does not use UpdateRunnable or this handler's progress
			// messages; it hands the download URL to ProgressNotify as a download-type Defender.
			ProgressNotify progressNotify = new ProgressNotify(mContext);
			Defender defender = new Defender();
			defender.notiType = ProgressNotify.TYPE_DOWNLOAD;
			defender.linkUrl = updateInfo.downUrl;
			defender.needParam = 0;
			progressNotify.setDownloadListener(new DownloadListener() {
				
				@Override
				public void onStart() {
					// Only the start callback does anything here; finish and failure are left
					// empty.
					Toast.makeText(mContext, "\u6b63\u5728\u5f00\u59cb\u4e0b\u8f7d", Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onFinish(String fileName) {
					
				}
				
				@Override
				public void onFailed(String error) {
					
				}
			});
			progressNotify.Notify(defender);
			
			
		}
	};
	/**
	 * Stops the download and quits the application.
	 */
	DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Used by the required-update dialog, the progress dialog's button and the error
			// dialog, so each of them ends the process. mContext must be an Activity, or the cast
			// throws ClassCastException.
			if (mThread != null){
				mThread.interrupt();
			}
			((Activity)mContext).finish();
			System.exit(0);
		}
	};
	
	DialogInterface.OnClickListener cancleAndEnterListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	UpdateHandler(Context context)
	{
		// dialogs are shown on the main thread, whichever thread makes the handler
		super(Looper.getMainLooper());
		mContext = context;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages arrive in the order sent, so a start always opens the progress dialog before a
		// later error or finish hides it.
		switch (msg.what)
		{
		case HANDLER_SHOW_ALEART_DIALOG:
			showSelectDialog(msg);
			break;
		case UpdateRunnable.HANDLER_UPDATE_START:
			showProgressDialog(msg.arg1);
			break;
		case UpdateRunnable.HANDLER_UPDATE_PROGRESS:
			// obj is the byte offset boxed by UpdateRunnable.onProgress, in the same unit as the
			// byte-count maximum set at start.
			updateProgressDialog((Integer) msg.obj);
			break;
		case UpdateRunnable.HANDLER_UPDATE_FINISH:
			hideProgressDialog();
			// obj is the downloaded File; arg1 is not read.
			SysManager.installApp((File)msg.obj);
			break;
		case UpdateRunnable.HANDLER_UPDATE_ERROR:
			hideProgressDialog();
			showErrorDialog((String) msg.obj);
			break;
		}
	}

	private void showSelectDialog(Message msg) {
		updateInfo = (UpdateInfo)msg.obj;
		// Both fields must hold decimal integers, or Integer.parseInt throws
		// NumberFormatException, for example on an empty progressType when the server sent no such
		// element.
		int update_flag = Integer.parseInt(updateInfo.flag);
		int down_mode = Integer.parseInt(updateInfo.progressType);
		String buttonMsg = null;
		DialogInterface.OnClickListener take_listener = updateListener;
		DialogInterface.OnClickListener cancel_listener = null;
		
		// Any progress type other than 1 falls back to the in-app dialog download.
		if(down_mode == UpdateAssist.PROGRESS_TYPE_NOTIF)
		{
			take_listener = updateNotifyListener;
		}
		
		switch (update_flag) {
		case UpdateAssist.UPDATE_TYPE_MUST:
			buttonMsg = "\u9000\u51fa";
			cancel_listener = exitListener;
			break;
		case UpdateAssist.UPDATE_TYPE_SELECT:
			buttonMsg = "\u4ee5\u540e\u518d\u8bf4";
			cancel_listener = cancleAndEnterListener;
			break;
		// UPDATE_TYPE_NONE and any unknown flag show no dialog at all.
		default:
			return;
		}
		
		Drawable appIcon = mContext.getPackageManager().getApplicationIcon(mContext.getApplicationInfo());
		
		new AlertDialog.Builder(mContext)
		.setIcon(appIcon)
		.setTitle("\u68c0\u6d4b\u5230\u65b0\u7248\u672c")
		.setMessage(updateInfo.tips)
		.setPositiveButton("\u66f4\u65b0", take_listener)
		.setNegativeButton(buttonMsg, cancel_listener)
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keycode, KeyEvent event) {
				// Returning true consumes Back and Search; together with setCancelable(false), the
				// user must press one of the two buttons.
				return keycode == KeyEvent.KEYCODE_BACK || 
					    keycode == KeyEvent.KEYCODE_SEARCH;
			}
		})
		.setCancelable(false).create().show();
	}
	
	private void showProgressDialog(int maxsize)
	{
		// An existing dialog is reused and reconfigured, since hideProgressDialog is the only
		// place that clears the field.
		if (mProgressDialog == null){
		    mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.setMessage("\u6b63\u5728\u66f4\u65b0");
		// The maximum is the file length in bytes, e.g. 1000000, and progress updates carry the
		// bytes written so far.
		mProgressDialog.setMax(maxsize);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// This button is wired to exitListener, so pressing it quits the app.
		mProgressDialog.setButton(DialogInterface.BUTTON1, "\u4ee5\u540e\u518d\u8bf4", exitListener);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keycode, KeyEvent event) {
				return keycode == KeyEvent.KEYCODE_BACK || 
					    keycode == KeyEvent.KEYCODE_SEARCH;
			}
		});
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
	private void showErrorDialog(String msg){
		Drawable appIcon = mContext.getPackageManager().getApplicationIcon(mContext.getApplicationInfo());
		new AlertDialog.Builder(mContext)
		.setIcon(appIcon)
		.setTitle("\u66f4\u65b0\u5931\u8d25")
		.setMessage(msg)
		.setPositiveButton("\u786e\u5b9a", exitListener)
		.create()
		.show();
	}
	
	private void updateProgressDialog(int progress)
	{
		// Progress that arrives after the dialog was hidden is dropped.
		if (mProgressDialog == null)
			return;
		mProgressDialog.setProgress(progress);
		
	}
	
	private void hideProgressDialog()
	{
		if (mProgressDialog != null){
		    mProgressDialog.dismiss();
		    // Clearing the field lets the next start message build a new dialog.
		    mProgressDialog = null;
		}
	}
	
}
