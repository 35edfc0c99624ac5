/*
 * Runnable that freezes playback on the owning activity. It pauses the media player, disables and
 * hides the player controls, and switches the pause button to a play icon.
 */
package app.player.equalizer;

import android.view.View;

import com.zenlavex.toolbox.Activities.VPActivity.StopRunnable;
import com.zenlavex.toolbox.R;

public class PlaybackStopTask
  implements Runnable
{
  public final StopRunnable owner;

  public PlaybackStopTask(StopRunnable owner)
  {
    this.owner = owner;
  }

  public void run()
  {
    // The still screenshot replaces the paused player and its controls.
    this.owner.activity.screenshotLayout.setVisibility(View.VISIBLE);
    this.owner.activity.screenshotHolder.setImageBitmap(this.owner.activity.screenshotBitmap);
    this.owner.activity.mediaPlayer.pause();
    this.owner.activity.playerControls.setEnabled(false);
    this.owner.activity.playerControls.setVisibility(View.GONE);
    this.owner.activity.pauseButton.setImageResource(R.drawable.ic_media_play);
  }
}
