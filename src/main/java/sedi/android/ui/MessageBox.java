package sedi.android.ui;

import android.app.AlertDialog;

import ru.sedi.driver.bonus.R;
import sedi.android.Application;

/**
 * A dialog over the activity in front.
 */
public class MessageBox {

    public static void show(String message, String title) {
        show(message, title, null, true, new int[]{R.string.Ok});
    }

    /**
     * The first button title runs the listener, the second one only closes the dialog.
     */
    public static void show(String message, String title, UserChoiseListener listener, boolean cancelable,
                            int[] buttonTitles) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Application.getInstance().getFrontActivity())
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(buttonTitles[0], (dialog, which) -> {
                    if (listener != null)
                        listener.OnOkClick();
                });
        if (title != null)
            builder.setTitle(title);
        if (buttonTitles.length > 1)
            builder.setNegativeButton(buttonTitles[1], null);
        builder.show();
    }
}
