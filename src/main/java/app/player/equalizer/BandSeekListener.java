/*
 * Links one equalizer band's seek bar to the activity's equalizer. Moving the bar sets the level
 * live, and releasing it saves the progress under a key built from the index.
 */
package app.player.equalizer;

import android.widget.SeekBar;

import app.prefs.PreferenceHolder;

import com.zenlavex.toolbox.Activities.EqActivity;

public class BandSeekListener
  implements SeekBar.OnSeekBarChangeListener
{
  public final EqActivity activity;
  public final short band;
  public final int index;
  public final short minLevel;

  public BandSeekListener(EqActivity activity, short band, short minLevel, int index)
  {
    this.activity = activity;
    this.band = band;
    this.minLevel = minLevel;
    this.index = index;
  }

  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Progress starts at 0, so the lowest band level is added to reach the equalizer's range. For
    // example, with minLevel -1500, a progress of 1500 gives level 0.
    this.activity.equalizer.setBandLevel(this.band, (short)(progress + this.minLevel));
  }

  public void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  public void onStopTrackingTouch(SeekBar seekBar)
  {
    PreferenceHolder.editor.putInt(new StringBuilder("seek_").append(this.index).toString(), seekBar.getProgress()).commit();
    // A manual change switches the preset selection back to custom
    PreferenceHolder.editor.putInt("position", 0).commit();
  }
}
