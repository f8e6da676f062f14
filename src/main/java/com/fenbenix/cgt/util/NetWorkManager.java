package com.fenbenix.cgt.util;

import android.content.Context;

/**
 * Network state of the device.
 */
public class NetWorkManager {

	private Context context;

	public NetWorkManager(Context context) {
		this.context = context;
	}

	public boolean isNetworkAvailable() {
		throw new UnsupportedOperationException("NetWorkManager");
	}
}
