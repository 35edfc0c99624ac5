/*
 * Drives EqActivity under Robolectric. openEqualizer launches the app, opens the folder list's
 * menu, picks the equalizer item and builds the activity from the intent that started. The tests
 * check the bars and presets against the shadow Equalizer, a drag on band 2 against both the
 * effect and "equalizerPreference", and a captured waveform against the VisualizerView.
 */
package com.zenlavex.toolbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.zenlavex.toolbox.Activities.EqActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same file the activity writes, read back to check what was stored; mode 0 is
     * MODE_PRIVATE.
     */
    private final SharedPreferences saved = app.getSharedPreferences("equalizerPreference", 0);

    /** Opens the Equalizer from the folder list's menu, as a user would. */
    private ActivityController<EqActivity> openEqualizer() throws Exception {
        FragmentActivity main = Host.openFolders(app);
        Host.view(main, "FoldersFragment", R.id.menu_icon).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.equalizer_menu));
        // The menu item only starts an intent, so the test takes it from the shadow application
        // and builds the activity itself.
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<EqActivity> controller = Robolectric.buildActivity(EqActivity.class, started).setup();
        // Laying out gives the bars a width, so the drag in the second test has a place to land.
        Host.layout(controller.get());
        return controller;
    }

    @Test
    public void showsABarPerBandAndThePresets() throws Exception {
        EqActivity screen = openEqualizer().get();
        short bands = screen.equalizer.getNumberOfBands();
        assertEquals(5, bands);
        for (int band = 0; band < bands; band++) {
            SeekBar bar = screen.findViewById(band);
            assertNotNull(bar);
            // With nothing saved each band gets the 1500 default, and with Robolectric's minimum
            // of 0 the level equals the progress.
            assertEquals(1500, screen.equalizer.getBandLevel((short) band));
        }
        Spinner presets = screen.findViewById(R.id.presetSpinner);
        assertEquals(1 + screen.equalizer.getNumberOfPresets(), presets.getCount());
        assertEquals("Custom", presets.getItemAtPosition(0));
        // Nothing was saved beforehand, so this expects "position" to hold 0 once the screen has
        // opened.
        assertEquals(0, saved.getInt("position", -1));
    }

    @Test
    public void movedBarIsSavedAndAppliedWhenReopened() throws Exception {
        // Band 2 is saved at 900 before opening, so its level must come back as 900.
        saved.edit().putInt("position", 0).putInt("seek_2", 900).commit();
        ActivityController<EqActivity> controller = openEqualizer();
        EqActivity screen = controller.get();
        assertEquals(900, screen.equalizer.getBandLevel((short) 2));
        SeekBar bar = screen.findViewById(2);
        // Robolectric's level range is [0, 0]; a device's spans 3000 mB.
        bar.setMax(3000);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down, move and up at the same spot a third of the way across the bar.
            MotionEvent event = MotionEvent.obtain(now, now, action, bar.getWidth() / 3f, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
        }
        // A third of a 3000 max is about 1000; the bounds leave room for the bar's padding.
        assertTrue(bar.getProgress() > 500 && bar.getProgress() < 1500);
        assertEquals(bar.getProgress(), screen.equalizer.getBandLevel((short) 2));
        assertEquals(bar.getProgress(), saved.getInt("seek_2", -1));
        assertEquals(0, saved.getInt("position", -1));
        // Destroying releases both effects before a second screen attaches new ones.
        controller.pause().stop().destroy();

        // Built directly rather than through the menu; the saved file keeps band 2's value between
        // the two screens.
        EqActivity reopened = Robolectric.buildActivity(EqActivity.class).setup().get();
        assertEquals(bar.getProgress(), reopened.equalizer.getBandLevel((short) 2) - reopened.equalizer.getBandLevelRange()[0]);
        // Band 1 was never moved, so it keeps the 1500 default.
        assertEquals(1500, reopened.equalizer.getBandLevel((short) 1));
    }

    @Test
    public void capturedWaveformReachesTheView() throws Exception {
        EqActivity screen = openEqualizer().get();
        ShadowVisualizer visualizer = shadowOf(screen.visualizer);
        // A device's visualizer captures 1024 samples unless told otherwise.
        ReflectionHelpers.setField(visualizer, "captureSize", 1024);
        byte[] wave = new byte[screen.visualizer.getCaptureSize()];
        assertTrue(wave.length > 0);
        for (int i = 0; i < wave.length; i++) {
            // A sine around 128 with amplitude 100 stays between 28 and 228, which fits one
            // unsigned byte.
            wave[i] = (byte) (128 + 100 * Math.sin(i / 8.0));
        }
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                System.arraycopy(wave, 0, waveform, 0, waveform.length);
                return 0;
            }
        });
        visualizer.triggerDataCapture();
        // Passes only if the captured bytes reach the view's field unchanged.
        assertArrayEquals(wave, screen.visualizerView.bytes);
    }
}
