package com.fenbenix.cgt.util;

import com.fenbenix.cgt.request.DownLoadingProgress;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Plain HTTP downloads with progress.
 */
public class HttpRequestTools {

	/**
	 * Copies the body of url to out, reporting 0-100 percent to progress with msgId.
	 */
	public static void get(String url, OutputStream out, DownLoadingProgress progress, int msgId) throws IOException {
		throw new UnsupportedOperationException("HttpRequestTools");
	}
}
