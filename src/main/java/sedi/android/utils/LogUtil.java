/*
 * Logs an exception at error level with its stack; a null message is logged as "null".
 */
package sedi.android.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void log(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
