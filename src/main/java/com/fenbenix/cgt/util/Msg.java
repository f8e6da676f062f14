/*
 * Static helpers for toasts, one-button and two-button dialogs, and a progress dialog. In both
 * two-button dialogs, each button's listener comes from answer(), so a click passes the same
 * MsgCallback a fixed Boolean for that button.
 */
package com.fenbenix.cgt.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

/**
 * Notices and dialogs. Dialog answers reach the MsgCallback as Boolean.TRUE (OK) or Boolean.FALSE
 * (cancel).
 */
public class Msg {

	/** A short toast. */
	public static void showInfo(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** A dialog with the text and an OK button. */
	public static void showInfo2(Context context, String text) {
		new AlertDialog.Builder(context)
				.setMessage(text)
				.setPositiveButton("确定", null)
				.show();
	}

	/**
	 * The callBack is called without a null check, so it must not be null. Closing the dialog with
	 * the back key calls it for neither button.
	 */
	public static void confirm(Context context, String message, String title, final MsgCallback callBack) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", answer(callBack, Boolean.TRUE))
				.setNegativeButton("取消", answer(callBack, Boolean.FALSE))
				.show();
	}

	/**
	 * Returns the dialog already showing, so the caller can dismiss it. This method takes message
	 * before title, but ProgressDialog.show takes title before message.
	 */
	public static ProgressDialog showProgressDialog(Context context, String message, String title) {
		return ProgressDialog.show(context, title, message);
	}

	public static void showViewDialog(Context context, String title, View view, MsgCallback callBack,
			String okText, String cancelText) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(view)
				.setPositiveButton(okText, answer(callBack, Boolean.TRUE))
				.setNegativeButton(cancelText, answer(callBack, Boolean.FALSE))
				.show();
	}

	/**
	 * Each listener captures one result when it is built and ignores the button index passed in
	 * which.
	 */
	private static DialogInterface.OnClickListener answer(final MsgCallback callBack, final Boolean result) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callBack.callBack(result);
			}
		};
	}
}
