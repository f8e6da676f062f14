package com.fenbenix.cgt.util;

import org.json.JSONException;

import java.io.IOException;

/**
 * A query against the GIS service; the caller supplies what to do with the features.
 */
public abstract class GisUtil {

	public abstract void queryFeature(String getUrl) throws IOException, JSONException;
}
