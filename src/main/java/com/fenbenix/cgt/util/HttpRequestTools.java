package com.fenbenix.cgt.util;

import com.fenbenix.cgt.request.DownLoadingProgress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP downloads with progress.
 */
public class HttpRequestTools {

	/**
	 * Copies the body of url to out, reporting 0-100 percent to progress with msgId (100 once done,
	 * also when the server gives no length); progress may be null.
	 */
	public static void get(String url, OutputStream out, DownLoadingProgress progress, int msgId) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		try {
			InputStream in = conn.getInputStream();
			long length = conn.getContentLength();
			byte[] buf = new byte[8192];
			long done = 0;
			int reported = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				int percent = length > 0 ? (int) (done * 100 / length) : 0;
				if (progress != null && percent != reported) {
					reported = percent;
					progress.onProgressUpdate(percent, msgId);
				}
			}
			in.close();
			if (progress != null && reported != 100) {
				progress.onProgressUpdate(100, msgId);
			}
		} finally {
			conn.disconnect();
		}
	}
}
