package com.raldetor.mycalender.Utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Short messages at the bottom of the screen: green for success, red for errors.
 */
public class CustomSnackBar {

    private static final int SUCCESS_COLOR = Color.parseColor("#2E7D32");
    private static final int ERROR_COLOR = Color.parseColor("#C62828");

    public static void showSucessSnackbar(View view, Context context, String message) {
        show(view, message, SUCCESS_COLOR);
    }

    public static void showErrorSnackbar(View view, Context context, String message) {
        show(view, message, ERROR_COLOR);
    }

    private static void show(View view, String message, int color) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(color);
        snackbar.setTextColor(Color.WHITE);
        // Snackbar's manager holds a snackbar that waits behind another only weakly, so a garbage
        // collection would drop it unshown; the view it is shown on keeps it.
        view.setTag(snackbar);
        snackbar.show();
    }
}
