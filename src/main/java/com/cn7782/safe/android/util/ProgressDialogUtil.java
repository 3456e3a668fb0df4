/*
 * Builds a spinner progress dialog with a message, from text or from a string resource; it is
 * returned unshown.
 */
package com.cn7782.safe.android.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待框(调用者负责 show/dismiss)
 * 
 */
public class ProgressDialogUtil {

	public static Dialog getProgressDialog(Context context, int resId) {
		return getProgressDialog(context, context.getString(resId));
	}

	public static Dialog getProgressDialog(Context context, String msg) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Touches outside the dialog do not dismiss it, but the back key still can, because
		// cancelable is left at its default.
		progressDialog.setCanceledOnTouchOutside(false);
		return progressDialog;
	}
}
