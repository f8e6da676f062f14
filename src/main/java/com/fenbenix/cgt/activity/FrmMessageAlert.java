package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.os.Message;

/**
 * Inspector's message list (compile-only until the messages issue).
 */
public class FrmMessageAlert extends BaseActivity {

	@Override
	protected void setLayout() {
		throw new UnsupportedOperationException("FrmMessageAlert");
	}

	@Override
	protected void addEventListener() {
		throw new UnsupportedOperationException("FrmMessageAlert");
	}

	@Override
	protected void handleMessage(Message msg) {
		throw new UnsupportedOperationException("FrmMessageAlert");
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		throw new UnsupportedOperationException("FrmMessageAlert");
	}
}
