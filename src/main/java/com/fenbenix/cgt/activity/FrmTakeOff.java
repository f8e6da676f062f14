/*
 * Shows the sign-off layout under its title bar; handleMessage and onCancelProgress are empty, so
 * handler messages and progress cancels change nothing on this page.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.os.Message;

import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

/**
 * 出勤签退: its page and title; the code gives it no other behaviour.
 */
public class FrmTakeOff extends BaseActivity {

	@Override
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.takeoff);
		TitleBar titlebar = (TitleBar) this.findViewById(R.id.titlebar);
		titlebar.setTitleText(R.string.module_takeoff);
	}

	@Override
	protected void addEventListener() {
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
	}
}
