package com.fenbenix.cgt.file.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Saves bitmaps to files.
 */
public class FileUtil {

	/** Saves bitmap under fileName and returns the file's path. */
	public static String saveFile(Context context, String fileName, Bitmap bitmap) {
		throw new UnsupportedOperationException("FileUtil");
	}
}
