/*
 * Pairs a video URL with the playback position to resume from.
 */
package app.model;

public class ResumedVideo {

    public String url;
    public int position;

    public ResumedVideo(String url, int position) {
        this.url = url;
        this.position = position;
    }

}
