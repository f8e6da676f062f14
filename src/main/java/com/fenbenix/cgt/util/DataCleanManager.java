package com.fenbenix.cgt.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * Measures and clears the app's caches.
 */
public class DataCleanManager {

	/** Size of the app's cache folder, as text (e.g. "12 KB"). */
	public static String getTotalCacheSize(Context context) {
		return Formatter.formatFileSize(context, size(context.getCacheDir()));
	}

	/** Deletes everything in the folder dirPath, which stays. */
	public static void cleanApplicationData2(Context context, String dirPath) {
		deleteContents(new File(dirPath));
	}

	private static long size(File file) {
		long size = file.length();
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += size(child);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteContents(child);
				child.delete();
			}
		}
	}
}
