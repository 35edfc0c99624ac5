/*
 * Forwards each captured waveform from a Visualizer to the activity's visualizer view for drawing.
 */
package app.player.equalizer;

import android.media.audiofx.Visualizer;

import com.zenlavex.toolbox.Activities.EqActivity;

public class VisualizerListener
  implements Visualizer.OnDataCaptureListener
{
  public final EqActivity activity;

  public VisualizerListener(EqActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Left empty, so FFT captures produce no visible effect.
   */
  public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate)
  {
  }

  public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate)
  {
    this.activity.visualizerView.updateVisualizer(waveform);
  }
}
