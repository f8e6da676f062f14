package com.fenbenix.cgt.request;

/**
 * Progress of a download: value is 0-100 percent, msgId tells which download it is.
 */
public interface DownLoadingProgress {
	void onProgressUpdate(Integer value, int msgId);
}
