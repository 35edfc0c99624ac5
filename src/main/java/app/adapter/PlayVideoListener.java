/*
 * Starts playback of one video from the inner list. It puts the whole list into the intent for the
 * player activity, saves the chosen item and details about the list in shared preferences,
 * launches the player, and then appends the video to the saved recently played list.
 */
package app.adapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import app.model.RecentVideo;
import app.prefs.ClickCounter;
import app.prefs.PreferenceStore;

import com.zenlavex.toolbox.Activities.VPActivity;

import java.util.ArrayList;

import app.util.PrefsHelper;

public class PlayVideoListener implements View.OnClickListener {

    public final InnerVideoAdapter adapter;

    public final int position;

    public PlayVideoListener(InnerVideoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        // Increments a static counter shared across the app on every tap.
        ClickCounter.count++;

        Bundle bundle = new Bundle();

        // The raw cast lets the List be stored as a parcelable list; the chosen index is sent
        // separately as file_pos.
        bundle.putParcelableArrayList("videoList", (ArrayList) adapter.videos);

        SharedPreferences.Editor editor = adapter.store.preferences.edit();

        editor.putBoolean("audio_status", false);

        // commit writes synchronously, so this flag is already saved when the player activity is
        // started.
        editor.commit();

        Intent intent = new Intent(adapter.context, VPActivity.class);

        intent.putExtras(bundle);

        PrefsHelper.putString(adapter.store.preferences, "path", adapter.path);
        PrefsHelper.putString(adapter.store.preferences, "songPath", adapter.videos.get(position).path);

        PrefsHelper.putString(adapter.store.preferences, "songName", adapter.videos.get(position).title);

        PrefsHelper.putInt(adapter.store.preferences, "file_pos", position);

        // A fresh tap always starts playback from offset zero.
        PrefsHelper.putInt(adapter.store.preferences, "cur_pos", 0);

        PrefsHelper.putInt(adapter.store.preferences, "count", adapter.videos.size());

        SharedPreferences.Editor preferencesEditor = adapter.store.preferences.edit();

        preferencesEditor.putBoolean("screen", false);

        preferencesEditor.commit();

        adapter.context.startActivity(intent);

        ArrayList<RecentVideo> recentVideos = new ArrayList<>();

        if (PreferenceStore.instance.getRecentlyPlayed() != null) {
            for (RecentVideo recentVideo : PreferenceStore.instance.getRecentlyPlayed()) {
                recentVideos.add(recentVideo);
            }
        }

        // Appended without a duplicate check, so each replay adds another entry.
        recentVideos.add(adapter.videos.get(position));

        PreferenceStore.instance.setRecentlyPlayed(recentVideos);

    }
}
