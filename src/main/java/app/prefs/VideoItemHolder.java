/*
 * Holds the PreferenceController it is given in the final field video.
 */
package app.prefs;

public class VideoItemHolder implements PreferenceListener {

    public final PreferenceController video;

    public VideoItemHolder(PreferenceController wrapper) {
        video = wrapper;
    }

}
