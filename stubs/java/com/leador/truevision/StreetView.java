/* Stand-in for the street-view SDK's StreetView (a street-view renderer, not rebuilt; the SDK is not
 * served by any registry): a plain text view that shows the position it is asked to load. */
package com.leador.truevision;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class StreetView extends TextView {

	private StreetViewFirstLoadListener firstLoadListener;

	public StreetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The key is not checked. The listener hears firstLoad once, when the view's queue runs after init. */
	public void init(String key) {
		post(new Runnable() {
			@Override
			public void run() {
				if (firstLoadListener != null) {
					firstLoadListener.firstLoad();
				}
			}
		});
	}

	public void setStreetViewFirstLoadListener(StreetViewFirstLoadListener listener) {
		this.firstLoadListener = listener;
	}

	/** May be called from any thread; the text is set on the view's thread. */
	public void loadStreetViewByPosition(final double longitude, final double latitude) {
		post(new Runnable() {
			@Override
			public void run() {
				setText("实景位置：" + longitude + "," + latitude);
			}
		});
	}
}
