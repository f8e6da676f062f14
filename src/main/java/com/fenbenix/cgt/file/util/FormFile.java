/*
 * Holds what the multipart writer needs for one file part: the file to read, the name sent as
 * filename, the form field name and the content type.
 */
package com.fenbenix.cgt.file.util;

import java.io.File;

/**
 * A file part of a multipart upload.
 */
public class FormFile {
	private String fileName;
	private File file;
	private String parameterName;
	private String contentType;

	/** An empty contentType uploads as application/octet-stream. */
	public FormFile(String fileName, File file, String parameterName, String contentType) {
		this.fileName = fileName;
		this.file = file;
		this.parameterName = parameterName;
		// A null type and an empty type both become application/octet-stream.
		this.contentType = contentType == null || contentType.length() == 0 ? "application/octet-stream" : contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
