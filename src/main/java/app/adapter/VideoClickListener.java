/*
 * Opens the video player for a tapped row: it writes the playback state into shared preferences,
 * passes the adapter's whole video list as a parcelable extra and starts VPActivity from the
 * adapter's context.
 */
package app.adapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import app.prefs.ClickCounter;

import com.zenlavex.toolbox.Activities.VPActivity;

import app.util.PrefsHelper;

import java.util.ArrayList;

public class VideoClickListener implements View.OnClickListener{
    public final VideoAdapter adapter;
    public final int position;

    public VideoClickListener(VideoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        // The counter is static, so taps from every list add to one total.
        ClickCounter.count++;

        Bundle args = new Bundle();
        // The raw cast needs adapter.videos to be an ArrayList at runtime, or a ClassCastException
        // ends the click.
        args.putParcelableArrayList("videoList", (ArrayList) adapter.videos);
        SharedPreferences.Editor editor = adapter.prefs.preferences.edit();
        editor.putBoolean("audio_status", false);
        editor.commit();
        Intent intent = new Intent(adapter.context, VPActivity.class);
        intent.putExtras(args);
        PrefsHelper.putString(adapter.prefs.preferences, "path", adapter.path);
        PrefsHelper.putString(adapter.prefs.preferences, "songPath", adapter.videos.get(position).path);
        // For a tap on the third of ten videos, file_pos is 2 and count is 10, while cur_pos is
        // reset to 0.
        PrefsHelper.putInt(adapter.prefs.preferences, "file_pos", position);
        PrefsHelper.putInt(adapter.prefs.preferences, "cur_pos", 0);
        PrefsHelper.putInt(adapter.prefs.preferences, "count", adapter.videos.size());
        editor = adapter.prefs.preferences.edit();
        editor.putBoolean("screen", false);
        editor.commit();
        adapter.context.startActivity(intent);
        // A choice in the player's own list replaces that player, as Next and Previous do.
        if (adapter.screenMode.equals("player")) {
            ((VPActivity) adapter.context).switchingVideo = true;
            ((VPActivity) adapter.context).finish();
        }
    }
}
