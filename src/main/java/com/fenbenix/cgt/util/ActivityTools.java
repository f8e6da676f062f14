package com.fenbenix.cgt.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the pages: the refresh-time format, the picture chooser and spinner adapters.
 */
public class ActivityTools {

	private static ActivityTools activityTools = new ActivityTools();

	private ActivityTools() {
	}

	public static ActivityTools getInstance() {
		return activityTools;
	}

	/** Format of the lists' last refresh time. */
	public static SimpleDateFormat getSimpleDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	}

	/**
	 * Lets the user pick a gallery image (result selectRequestCode) or take a photo to
	 * ApplicationMain.getImageTempPath() (result takePhotoRequestCode).
	 */
	public void takePicture(int selectRequestCode, int takePhotoRequestCode, Activity activity) {
		throw new UnsupportedOperationException("ActivityTools");
	}

	/** A spinner adapter showing each item's toString(). */
	public <T> ArrayAdapter<T> getSpinAdapter(List<T> list, Context context) {
		ArrayAdapter<T> adapter = new ArrayAdapter<T>(context, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
}
