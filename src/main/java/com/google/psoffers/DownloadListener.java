package com.google.psoffers;

/**
 * Told of a ProgressNotify download, on the main thread.
 */
public interface DownloadListener {

	void onStart();

	void onFinish(String fileName);

	void onFailed(String error);
}
