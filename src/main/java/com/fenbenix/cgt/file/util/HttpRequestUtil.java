/*
 * Builds a multipart/form-data POST by hand: each text field and then each file is written as a
 * part opened by the boundary line, and a closing delimiter ends the body. The response code is
 * read only after the output stream is closed.
 */
package com.fenbenix.cgt.file.util;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Multipart uploads.
 */
public class HttpRequestUtil {

	/**
	 * This text separates the parts, so it must not occur inside any field value or file content.
	 */
	private static final String BOUNDARY = "----cgtFormBoundary7MA4YWxk";

	/** Posts params and files to url as multipart/form-data; true when the server answers 200. */
	public static boolean uploadFiles(String url, Map<String, String> params, FormFile[] files) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(60000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> param : params.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
					+ "\"\r\n\r\n").getBytes("UTF-8"));
			// A null value is sent as an empty field.
			out.write((param.getValue() == null ? "" : param.getValue()).getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		for (FormFile file : files) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getParameterName()
					+ "\"; filename=\"" + file.getFileName() + "\"\r\nContent-Type: " + file.getContentType()
					+ "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file.getFile());
			byte[] buffer = new byte[8192];
			int n;
			// Copies the file into the part body in chunks of up to 8192 bytes.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		int status = conn.getResponseCode();
		conn.disconnect();
		// Only status 200 counts as success; a 201 or 204 from the server returns false.
		return status == HttpURLConnection.HTTP_OK;
	}
}
