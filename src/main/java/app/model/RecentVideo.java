/*
 * Carries one played video's index, title, path and duration text, and can flatten itself into an
 * Android Parcel and be rebuilt from one.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecentVideo implements Parcelable {

    // Stored as JSON under these names: duration holds the row's index in its folder, and
    // thumbnail the duration text that the rows show.
    public int duration;
    public String title;
    public String path;
    public String thumbnail;

    public RecentVideo(int duration, String title, String path, String thumbnail) {
        this.duration = duration;
        this.title = title;
        this.path = path;
        this.thumbnail = thumbnail;
    }

    /**
     * Reads the int and then the three strings in the same order writeToParcel writes them, so a
     * change to one order must be made in the other.
     */
    public RecentVideo(Parcel in) {
        duration = in.readInt();
        title = in.readString();
        path = in.readString();
        thumbnail = in.readString();
    }

    /**
     * Android finds this by the field name CREATOR when it rebuilds single objects or arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<RecentVideo> CREATOR = new Parcelable.Creator<RecentVideo>() {
        @Override
        public RecentVideo createFromParcel(Parcel in) {
            return new RecentVideo(in);
        }

        @Override
        public RecentVideo[] newArray(int size) {
            return new RecentVideo[size];
        }
    };

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeString(thumbnail);
    }

}
