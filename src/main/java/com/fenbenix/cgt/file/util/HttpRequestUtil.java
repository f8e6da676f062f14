package com.fenbenix.cgt.file.util;

import java.util.Map;

/**
 * Multipart uploads.
 */
public class HttpRequestUtil {

	/** Posts params and files to url; true when the server accepted them. */
	public static boolean uploadFiles(String url, Map<String, String> params, FormFile[] files) throws Exception {
		throw new UnsupportedOperationException("HttpRequestUtil");
	}
}
