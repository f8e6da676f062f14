package com.fenbenix.cgt.util.config;

import java.io.IOException;

/**
 * Base of the case configuration classes: the XML text the data sync downloads, kept in a file
 * of its own.
 */
public class BaseXmlConfig {

	public BaseXmlConfig() {
	}

	/** Takes the XML text the data sync downloaded. */
	public void inputNew(String xmlText) {
		throw new UnsupportedOperationException("BaseXmlConfig");
	}

	public void setFileName(String fileName) {
		throw new UnsupportedOperationException("BaseXmlConfig");
	}

	/** Writes the file. */
	public void write() throws IOException {
		throw new UnsupportedOperationException("BaseXmlConfig");
	}

	/** Writes the file in the given encoding. */
	public void write(String encoding) throws IOException {
		throw new UnsupportedOperationException("BaseXmlConfig");
	}
}
