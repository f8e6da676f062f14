package com.fenbenix.cgt.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;

import java.io.File;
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
	public void takePicture(final int selectRequestCode, final int takePhotoRequestCode, final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("添加照片")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							camera.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(ApplicationMain.getInstance().getImageTempPath())));
							activity.startActivityForResult(camera, takePhotoRequestCode);
						} else {
							activity.startActivityForResult(
									new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
									selectRequestCode);
						}
					}
				})
				.show();
	}

	/** A spinner adapter showing each item's toString(). */
	public <T> ArrayAdapter<T> getSpinAdapter(List<T> list, Context context) {
		ArrayAdapter<T> adapter = new ArrayAdapter<T>(context, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
}
