package app.prefs;

import java.util.Locale;

/**
 * Counts the user's taps across screens; the interstitial gating reads and resets the count.
 */
public class ClickCounter {

    public static int count;

    /**
     * Duration text of a row: 83000 ms gives "01:23", 3723000 ms gives "1:02:03".
     */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

}
