/*
 * Attaches an Equalizer and a Visualizer to the audio session id stored under "sessionId" in
 * PreferenceStore. It then adds a seek bar per band, starting from its saved "seek_<band>" value,
 * and a preset spinner with "Custom" first. PreferenceHolder's static preferences and editor are
 * set before any listener is attached. Captured waveforms go to VisualizerListener, and onDestroy
 * releases both effects.
 */
package com.zenlavex.toolbox.Activities;

import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import app.player.equalizer.BandSeekListener;
import app.player.equalizer.PresetSpinnerListener;
import app.player.equalizer.VisualizerListener;
import app.prefs.PreferenceHolder;
import app.prefs.PreferenceStore;

import com.zenlavex.toolbox.R;
import com.zenlavex.toolbox.Utills.VisualizerView;

import java.util.ArrayList;

/**
 * Equalizer screen for the player's audio session: a bar per band, a preset spinner and the
 * waveform of what plays. Settings go to "equalizerPreference", which the player applies.
 */
public class EqActivity extends AppCompatActivity {

    public Equalizer equalizer;
    public Visualizer visualizer;
    public VisualizerView visualizerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        visualizerView = findViewById(R.id.visualizerView);

        if (PreferenceHolder.instance == null) {
            PreferenceHolder.instance = new PreferenceHolder();
        }
        PreferenceHolder.preferences = getSharedPreferences("equalizerPreference", MODE_PRIVATE);
        PreferenceHolder.editor = PreferenceHolder.preferences.edit();

        int sessionId = PreferenceStore.getInstance(this).preferences.getInt("sessionId", 0);
        // The first argument is the effect's priority; sessionId is 0 when none was stored.
        equalizer = new Equalizer(1000, sessionId);
        equalizer.setEnabled(true);

        // Bars hold the level less the minimum, as the player's initEqualizer stores it.
        short[] levelRange = equalizer.getBandLevelRange();
        short minLevel = levelRange[0];
        short maxLevel = levelRange[1];
        LinearLayout bandsLayout = findViewById(R.id.bandsLayout);
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            // Example: with a range of [-1500, 1500] the bar's max is 3000, and the default
            // progress 1500 sets level 0.
            int progress = PreferenceHolder.preferences.getInt("seek_" + band, 1500);
            SeekBar bar = new SeekBar(this);
            // Using the band index as the view id lets a band's bar be found with
            // findViewById(band).
            bar.setId(band);
            bar.setMax(maxLevel - minLevel);
            bar.setProgress(progress);
            // The saved level is applied when the screen opens, not only once a bar is moved.
            equalizer.setBandLevel(band, (short) (progress + minLevel));
            bar.setOnSeekBarChangeListener(new BandSeekListener(this, band, minLevel, band));
            bandsLayout.addView(bar);
        }

        ArrayList<String> presets = new ArrayList<>();
        presets.add("Custom");
        for (short preset = 0; preset < equalizer.getNumberOfPresets(); preset++) {
            presets.add(equalizer.getPresetName(preset));
        }
        Spinner presetSpinner = findViewById(R.id.presetSpinner);
        presetSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, presets));
        // Index 0 is "Custom"; the preset names follow from 1 on.
        presetSpinner.setSelection(PreferenceHolder.preferences.getInt("position", 0));
        presetSpinner.setOnItemSelectedListener(new PresetSpinnerListener(this));

        visualizer = new Visualizer(sessionId);
        // Captures at half the maximum rate, waveform only, with no FFT.
        visualizer.setDataCaptureListener(new VisualizerListener(this), Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        visualizer.release();
        equalizer.release();
    }

}
