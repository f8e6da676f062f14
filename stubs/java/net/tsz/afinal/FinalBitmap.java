/* Stand-in for the afinal library's FinalBitmap (not served by any registry): loads an image URL into a
 * view, fetching with loopj's AsyncHttpClient and keeping the bytes in a disk cache folder. */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class FinalBitmap {

	private final AsyncHttpClient client = new AsyncHttpClient();
	/** The URL each view last asked for, so a late answer never lands on a view that moved on. */
	private final Map<View, String> requested = new WeakHashMap<View, String>();
	private String diskCachePath;
	private int loadingImage;
	private int loadfailImage;

	private FinalBitmap() {
	}

	/**
	 * create ignores the context and returns a new instance on every call, each with its own
	 * client, settings and map of requested URLs; afinal's FinalBitmap.create instead keeps one
	 * shared instance for the process, built once from the given context.
	 */
	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void configDiskCachePath(String path) {
		this.diskCachePath = path;
	}

	public void configLoadingImage(int resId) {
		this.loadingImage = resId;
	}

	public void configLoadfailImage(int resId) {
		this.loadfailImage = resId;
	}

	public void display(final View view, final String url) {
		requested.put(view, url);
		if (TextUtils.isEmpty(url)) {
			show(view, loadfailImage);
			return;
		}
		final File cached = new File(diskCachePath, UUID.nameUUIDFromBytes(url.getBytes()).toString());
		if (cached.exists()) {
			show(view, BitmapFactory.decodeFile(cached.getPath()));
			return;
		}
		show(view, loadingImage);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				Bitmap loaded = body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
				if (loaded == null) {
					onFailure(statusCode, headers, body, null);
					return;
				}
				cached.getParentFile().mkdirs();
				try {
					FileOutputStream out = new FileOutputStream(cached);
					out.write(body);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (url.equals(requested.get(view))) {
					show(view, loaded);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				if (url.equals(requested.get(view))) {
					show(view, loadfailImage);
				}
			}
		});
	}

	private void show(View view, Bitmap bitmap) {
		((ImageView) view).setImageBitmap(bitmap);
	}

	private void show(View view, int resId) {
		((ImageView) view).setImageResource(resId);
	}
}
