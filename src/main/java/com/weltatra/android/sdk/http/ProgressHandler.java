/*
 * Turns message codes into UI feedback. 101 shows msg.obj as a toast, 102 and 104 show a progress
 * dialog through ActivityHelper, and 103 dismisses it. 114 and 115 show and dismiss a second
 * progress dialog that this class keeps itself. Any other code, 114 and 115 included, first
 * reaches the optional MessageListener. The self-kept dialog is a static field, so all instances
 * share one dialog and dismissDialog clears it for all of them.
 */
package com.weltatra.android.sdk.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.ValidationUtil;

public class ProgressHandler extends Handler {

	public interface MessageListener {
		public void onMessage(Message msg);
	}

	Context context;
	MessageListener listener;
	/**
	 * Shared by every ProgressHandler and built with the Context of whichever call first needed
	 * it; later Contexts are ignored until dismissDialog sets it back to null.
	 */
	private static ProgressDialog dialog;

	public ProgressHandler(Context context, MessageListener listener) {
		this.context = context;
		this.listener = listener;
	}

	private static ProgressDialog obtainDialog(Context context) {
		if (dialog == null) {
			// ProgressDialog.show creates and displays in one step, which is why showDialog
			// dismisses before reconfiguring and showing again.
			dialog = ProgressDialog.show(context, "", "", false, true);
		}
		return dialog;
	}

	public static void dismissDialog() {
		try {
			if (ValidationUtil.isNotNull(dialog)) {
				dialog.dismiss();
				// Clearing the reference makes the next obtainDialog build a fresh dialog in the
				// caller's Context.
				dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void showDialog(Context context, String title, String message,
			boolean indeterminate, boolean cancelable, boolean retry) {
		if (ValidationUtil.isNotNull(context)) {
			try {
				obtainDialog(context).dismiss();
				obtainDialog(context).setTitle(title);
				obtainDialog(context).setMessage(message);
				obtainDialog(context).setIndeterminate(indeterminate);
				obtainDialog(context).setCancelable(cancelable);
				obtainDialog(context).show();
			} catch (Exception e) {
				e.printStackTrace();
				dismissDialog();
				dialog = null;
				// The retry passes false, so a failing show is attempted at most twice, the second
				// time with a newly created dialog.
				if (retry) {
					showDialog(context, title, message, indeterminate, cancelable, false);
				}
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// msg.obj must be a String here, or the cast throws.
		if (101 == msg.what) {
			ActivityHelper.showToast((String) msg.obj);
			return;
		}
		if (102 == msg.what) {
			String hint = ActivityHelper.getString(ActivityHelper
					.getStringResId("niustring_hint_progress_send_http_request"));
			// A null or empty obj keeps the default hint; any other obj must be a String.
			if (ValidationUtil.isNotNull(msg.obj) && ValidationUtil.isNotEmpty(msg.obj)) {
				hint = (String) msg.obj;
			}
			ActivityHelper.showProgressDialog(context, "", hint, false, false);
			return;
		}
		if (104 == msg.what) {
			String hint = ActivityHelper.getString(ActivityHelper
					.getStringResId("niustring_hint_progress_send_http_request"));
			if (ValidationUtil.isNotNull(msg.obj) && ValidationUtil.isNotEmpty(msg.obj)) {
				hint = (String) msg.obj;
			}
			// Identical to code 102 except the dialog can be cancelled by the user.
			ActivityHelper.showProgressDialog(context, "", hint, false, true);
			return;
		}
		if (103 == msg.what) {
			ActivityHelper.dismissProgressDialog();
			return;
		}
		// Reached by every code except 101 to 104, so the listener also sees 114 and 115 before
		// they are handled below.
		if (listener != null) {
			listener.onMessage(msg);
		}

		// the message object is the Context to show the dialog in
		if (114 == msg.what) {
			String hint = ActivityHelper.getString(ActivityHelper
					.getStringResId("niustring_hint_progress_send_http_request"));
			showDialog((Context) msg.obj, "", hint, false, false, true);
			return;
		}

		if (115 == msg.what) {
			dismissDialog();
			return;
		}

	}

}
