/*
 * Wraps one ProgressDialog per activity, created on first show and made non-cancelable. Later show
 * calls reuse it and only change the message.
 */
package com.eltelix.edu.parent.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 进度对话框
 */
public class DialogHelper {

    private Activity mActivity;
    private ProgressDialog mProgressDialog;

    public DialogHelper(Activity activity) {
        mActivity = activity;
    }

    public void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        // Showing a dialog on a finishing activity can fail with a window error. In that case the
        // message is updated but the dialog is not shown.
        if (!mActivity.isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
