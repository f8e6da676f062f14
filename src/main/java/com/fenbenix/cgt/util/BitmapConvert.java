package com.fenbenix.cgt.util;

import android.graphics.Bitmap;

/**
 * Loads photos scaled down for display and upload.
 */
public class BitmapConvert {

	public static Bitmap resizeBitmap(String filePath) {
		throw new UnsupportedOperationException("BitmapConvert");
	}

	public static Bitmap resizeBitmapNoWM(String filePath) {
		throw new UnsupportedOperationException("BitmapConvert");
	}
}
