package com.fenbenix.cgt.util.config;

import com.fenbenix.cgt.util.ApplicationMain;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the case configuration classes: the XML text the data sync downloads, kept in a file
 * of its own under ApplicationMain.getConfigPath, from which DbHelper fills the dictionary.
 */
public class BaseXmlConfig {

	private String xmlText;
	private String fileName;

	public BaseXmlConfig() {
	}

	/** Takes the XML text the data sync downloaded. */
	public void inputNew(String xmlText) {
		this.xmlText = xmlText;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** Writes the file in UTF-8. */
	public void write() throws IOException {
		write("UTF-8");
	}

	/** Writes the file in the given encoding. */
	public void write(String encoding) throws IOException {
		OutputStream out = new FileOutputStream(ApplicationMain.getInstance().getConfigPath(fileName));
		try {
			out.write(xmlText.getBytes(encoding));
		} finally {
			out.close();
		}
	}
}
