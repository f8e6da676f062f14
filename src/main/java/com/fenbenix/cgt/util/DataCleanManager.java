package com.fenbenix.cgt.util;

import android.content.Context;

/**
 * Measures and clears the app's caches.
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) {
		throw new UnsupportedOperationException("DataCleanManager");
	}

	public static void cleanApplicationData2(Context context, String dirPath) {
		throw new UnsupportedOperationException("DataCleanManager");
	}
}
