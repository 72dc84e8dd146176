/*
 * Holds shared integer codes for how download progress is shown (dialog or notification) and how
 * strongly an update is offered (none, required, optional). Parsed server values are compared
 * against these codes.
 */
package com.google.extra.update;

public class UpdateAssist {
	/**
	 * progress类型 对话框下载
	 */
	public static final int PROGRESS_TYPE_DIALOG = 0;
	/**
	 * progress type: download shown in a notification
	 */
	public static final int PROGRESS_TYPE_NOTIF  = 1;
	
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
	
}
