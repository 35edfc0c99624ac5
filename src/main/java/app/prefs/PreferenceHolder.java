package app.prefs;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * The equalizer's settings ("equalizerPreference"), shared by the player and the equalizer screen,
 * which point these fields at the file.
 */
public class PreferenceHolder {

    public static PreferenceHolder instance;
    public static SharedPreferences preferences;

    public static Editor editor;

}
