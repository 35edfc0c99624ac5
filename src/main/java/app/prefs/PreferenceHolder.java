package app.prefs;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Static shared fields that are not set anywhere in this class.
 */
public class PreferenceHolder {

    public static PreferenceHolder instance;
    public static SharedPreferences preferences;

    public static Editor editor;

}
