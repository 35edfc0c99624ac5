package app.util;

import android.content.SharedPreferences;

/**
 * Writes one value synchronously, so it is stored before the next screen starts.
 */
public class PrefsHelper {

    public static void putString(SharedPreferences preferences, String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public static void putInt(SharedPreferences preferences, String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

}
