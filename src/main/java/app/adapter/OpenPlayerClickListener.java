/*
 * Opens the player activity for a tapped row. It counts the click and copies each video in the
 * adapter's filtered list into a bundle. It then writes the playback state to shared preferences
 * before starting the activity.
 */
package app.adapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import app.model.ItemWrapper;
import app.model.RecentVideo;
import app.prefs.ClickCounter;
import app.util.PrefsHelper;

import com.zenlavex.toolbox.Activities.VPActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class OpenPlayerClickListener
  implements View.OnClickListener
{
  public final VideoAdapter3 host;
  public final int position;

  public OpenPlayerClickListener(VideoAdapter3 host, int position)
  {
    this.host = host;
    this.position = position;
  }

  public void onClick(View view)
  {
    ClickCounter.count++;
    Bundle bundle = new Bundle();
    // Each wrapper is unwrapped to its video so the whole list can go into the bundle as
    // parcelables.
    ArrayList<RecentVideo> videoList = new ArrayList<>();
    Iterator<ItemWrapper> iterator = this.host.filteredVideos.iterator();
    while (iterator.hasNext())
      videoList.add(iterator.next().video);
    bundle.putParcelableArrayList("videoList", videoList);
    // The audio_status and screen flags are both set to false, each through its own editor
    // committed synchronously.
    SharedPreferences.Editor audioEditor = this.host.prefs.preferences.edit();
    audioEditor.putBoolean("audio_status", false);
    audioEditor.commit();
    Intent intent = new Intent(this.host.context, VPActivity.class);
    intent.putExtras(bundle);
    PrefsHelper.putString(this.host.prefs.preferences, "path", this.host.path);
    // songPath, file_pos and count are all taken from the filtered list, so file_pos indexes the
    // same list sent in the bundle. For example, tapping the third of five rows stores file_pos 2
    // and count 5, and cur_pos starts at 0.
    PrefsHelper.putString(this.host.prefs.preferences, "songPath", this.host.filteredVideos.get(this.position).video.path);
    PrefsHelper.putInt(this.host.prefs.preferences, "file_pos", this.position);
    PrefsHelper.putInt(this.host.prefs.preferences, "cur_pos", 0);
    PrefsHelper.putInt(this.host.prefs.preferences, "count", this.host.filteredVideos.size());
    SharedPreferences.Editor screenEditor = this.host.prefs.preferences.edit();
    screenEditor.putBoolean("screen", false);
    screenEditor.commit();
    this.host.context.startActivity(intent);
  }
}
