package com.fenbenix.cgt.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Loads photos scaled down for display and upload: the longer side at most the uploadImageLength
 * setting. A photo just taken gets its time stamped in the corner (the watermark); a picked one not.
 */
public class BitmapConvert {

	/** @return the scaled photo with the current time stamped on it, or null when the file is no picture */
	public static Bitmap resizeBitmap(String filePath) {
		Bitmap bitmap = resizeBitmapNoWM(filePath);
		if (bitmap == null) {
			return null;
		}
		Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.YELLOW);
		paint.setTextSize(Math.max(12, marked.getWidth() / 20));
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		new Canvas(marked).drawText(time, paint.getTextSize() / 2, marked.getHeight() - paint.getTextSize() / 2, paint);
		return marked;
	}

	/** @return the scaled photo, or null when the file is no picture */
	public static Bitmap resizeBitmapNoWM(String filePath) {
		int maxLength = ApplicationMain.getInstance().getCgtConfig().getUploadImageLength();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		if (longer <= 0) {
			return null;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (longer / (options.inSampleSize * 2) >= maxLength) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxLength) {
			return bitmap;
		}
		float rate = (float) maxLength / Math.max(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * rate), Math.round(bitmap.getHeight() * rate), true);
	}
}
