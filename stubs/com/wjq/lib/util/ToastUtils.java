// Stand-in for the maker's com.wjq library: a progress dialog with a message.
package com.wjq.lib.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class ToastUtils {
	public static Dialog showToastDialogNoClose(Context context, String msg, int type, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
}
