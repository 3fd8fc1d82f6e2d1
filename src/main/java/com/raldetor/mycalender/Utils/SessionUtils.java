package com.raldetor.mycalender.Utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.raldetor.mycalender.Activity.LoginActivity;

/**
 * Handles a request that did not answer HTTP 200. The server answers 401 to a stale token: the
 * session is then cleared and the user logs in again.
 */
public class SessionUtils {

    public static void statusCheck(View view, Context context, int code) {
        if (code == 401) {
            new MySharedPreference(context).clearsession();
            Toast.makeText(context, "Your session has expired. Please log in again.", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } else {
            CustomSnackBar.showErrorSnackbar(view, context, "Request failed (error " + code + "). Please try again.");
        }
    }
}
