/*
 * Shows the text in a dialog whose Ok button has no listener and just closes it.
 */
package sedi.android.ui;

import android.app.AlertDialog;
import android.content.Context;

import ru.sedi.driver.bonus.R;

public class AlertMessage {

    public static void show(Context context, String text) {
        new AlertDialog.Builder(context).setMessage(text).setPositiveButton(R.string.Ok, null).show();
    }
}
