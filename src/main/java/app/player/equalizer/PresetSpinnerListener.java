package app.player.equalizer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import app.prefs.PreferenceHolder;

import com.zenlavex.toolbox.Activities.EqActivity;

public class PresetSpinnerListener
  implements AdapterView.OnItemSelectedListener
{
  public final EqActivity activity;

  public PresetSpinnerListener(EqActivity activity)
  {
    this.activity = activity;
  }

  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    // Entry 0 keeps the custom band levels, later entries map to the equalizer's presets
    if (position != 0)
      this.activity.equalizer.usePreset((short)(position - 1));
    short numberOfBands = this.activity.equalizer.getNumberOfBands();
    // SeekBar progress cannot go below zero, so levels are shifted by the minimum; with a range of
    // -1500 to 1500, level 0 becomes progress 1500.
    short minLevel = this.activity.equalizer.getBandLevelRange()[0];
    int band = 0;
    while (true)
    {
      if (band >= numberOfBands)
      {
        // The chosen entry is stored only after every bar has been updated.
        PreferenceHolder.editor.putInt("position", position).commit();
        return;
      }
      // Each band's SeekBar uses the band index as its view id
      ((SeekBar)this.activity.findViewById(band)).setProgress(this.activity.equalizer.getBandLevel((short)band) - minLevel);
      band++;
    }
  }

  public void onNothingSelected(AdapterView<?> parent)
  {
  }
}
