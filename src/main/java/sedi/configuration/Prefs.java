package sedi.configuration;

import android.preference.PreferenceManager;

import sedi.android.Application;

/**
 * The app's settings, kept in its default SharedPreferences.
 */
public class Prefs {

    /** The stored value, empty when there is none. */
    public static String getString(String key) {
        return PreferenceManager.getDefaultSharedPreferences(Application.getInstance()).getString(key, "");
    }
}
