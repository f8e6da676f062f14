package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.os.Message;

/**
 * Inspector's take-off page (compile-only until the take-off issue).
 */
public class FrmTakeOff extends BaseActivity {

	@Override
	protected void setLayout() {
		throw new UnsupportedOperationException("FrmTakeOff");
	}

	@Override
	protected void addEventListener() {
		throw new UnsupportedOperationException("FrmTakeOff");
	}

	@Override
	protected void handleMessage(Message msg) {
		throw new UnsupportedOperationException("FrmTakeOff");
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		throw new UnsupportedOperationException("FrmTakeOff");
	}
}
