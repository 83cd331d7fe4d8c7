/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package sedi.android.ui;

import android.widget.Toast;

import sedi.android.Application;

public class ToastHelper {

    public static void showShort(String text) {
        Toast.makeText(Application.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
