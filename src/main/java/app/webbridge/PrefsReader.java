/*
 * Reads a string from the default SharedPreferences. A missing key returns defaultValue without
 * calling getString, and getString also returns defaultValue when the stored value is null.
 */
package app.webbridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PrefsReader {
    public static String readPref(String key, String defaultValue, Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.contains(key) ? defaultSharedPreferences.getString(key, defaultValue) : defaultValue;
    }
}
