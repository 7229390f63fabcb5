/*
 * Shows a modal progress dialog with the message that neither back nor touching outside can
 * dismiss, and returns it for the caller to dismiss.
 */
package com.veldedex.client.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class MaskUtil {
    public static ProgressDialog showProgressDialog(String message, Activity mActivity) {
        ProgressDialog progressDialog  = new ProgressDialog(mActivity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        return progressDialog;
    }
}
