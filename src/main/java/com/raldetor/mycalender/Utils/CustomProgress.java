package com.raldetor.mycalender.Utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One "please wait" dialog at a time while a request runs. Hiding when none shows does nothing.
 */
public class CustomProgress {

    private static ProgressDialog progressDialog;

    public static void showProgress(Context context) {
        hideprogress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideprogress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
