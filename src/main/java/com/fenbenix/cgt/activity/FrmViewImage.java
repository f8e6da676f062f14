package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.os.Message;

/**
 * Shows the report's photos from the BITMAPKEY paths, starting at FIRSTSHOWINDEX (compile-only
 * until the report issue).
 */
public class FrmViewImage extends BaseActivity {

	@Override
	protected void setLayout() {
		throw new UnsupportedOperationException("FrmViewImage");
	}

	@Override
	protected void addEventListener() {
		throw new UnsupportedOperationException("FrmViewImage");
	}

	@Override
	protected void handleMessage(Message msg) {
		throw new UnsupportedOperationException("FrmViewImage");
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		throw new UnsupportedOperationException("FrmViewImage");
	}
}
