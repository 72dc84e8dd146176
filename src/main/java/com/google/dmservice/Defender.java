package com.google.dmservice;

/**
 * What ProgressNotify is to show: notiType 0 downloads linkUrl with its progress in a
 * notification, notiType 3 posts title/message and opens the package named in linkUrl.
 */
public class Defender {
	public int notiType;
	public String linkUrl;
	public int needParam;
	public String tip;
	public String title;
	public String message;
}
