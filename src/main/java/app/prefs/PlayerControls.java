/*
 * Lays a touch overlay over the player's video and turns touches into playback, volume and
 * brightness changes through a Listener that owns the video. The constructor inflates the layout,
 * wires the buttons and seek bar, adds the overlay full-size to the builder's container, and
 * starts it hidden. Touches go from onTouchEvent to a GestureDetector: a single tap calls
 * handleSurfaceTouch, a double tap seeks, and a vertical drag changes a level measured from
 * onDown. While the bars are shown, progressTask refreshes them every second; showControls may
 * post hideTask, and hide stops the refresh. The static videoListOpen is cleared by the
 * constructor and read by hideTask, so all overlays share it.
 */
package app.prefs;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.callbacks.IndexListener;

import com.zenlavex.toolbox.R;

/**
 * The player's control overlay, laid over the video in the surface's container. It shows the
 * control bars, follows playback on its seek bar while shown, and turns a tap into showing or
 * hiding the bars, a double tap into a 10 s skip and a vertical swipe into volume (right half)
 * or brightness (left half).
 */
public class PlayerControls extends FrameLayout {

    /** Set by the player while its video list is open; the bars then stay where they are. */
    public static boolean videoListOpen;

    /**
     * Positions and durations are used as milliseconds, since they go to formatDuration and are
     * shifted by SKIP_MS.
     */
    public interface Listener {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);

        boolean isPlaying();

        /**
         * Read as a percent of the duration for the seek bar's secondary progress.
         */
        int getBufferPercentage();

        boolean isLandscape();

        /**
         * Read only when play is pressed while paused, to restart from 0.
         */
        boolean isComplete();

        void toggleOrientation();

        void exit();
    }

    /**
     * The constructor reads all of these, so surfaceView, surfaceContainer and the icon ids must
     * be set first. Context must be an Activity, for window(), and an IndexListener, for double
     * taps.
     */
    public static class Builder {
        public final Context context;
        public final Listener listener;
        public SurfaceView surfaceView;
        public FrameLayout surfaceContainer;
        /**
         * canSeekVideo removes seekRow from the layout when false; the other two turn the
         * right-half and left-half drags on or off.
         */
        public boolean canSeekVideo, canControlVolume, canControlBrightness;
        /**
         * Drawable ids: scaleIcon goes on bottom_rotation and rotationIcon on scrn_rot_btn, and
         * updateProgress picks among pause/play and shrink/stretch by state.
         */
        public int exitIcon, pauseIcon, playIcon, shrinkIcon, stretchIcon, scaleIcon, rotationIcon;

        public Builder(Context context, Listener listener) {
            this.context = context;
            this.listener = listener;
        }
    }

    /**
     * How long the bars stay after a single tap, in ms.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Distance of one double-tap skip, in ms.
     */
    private static final int SKIP_MS = 10000;

    private final Builder builder;
    private final Listener listener;
    private final View bars;
    private final ImageView pauseButton, fullscreenButton;
    private final SeekBar seekBar;
    private final TextView currentTime, totalTime;
    private final AudioManager audioManager;
    private final GestureDetector gestureDetector;
    /**
     * Levels captured at touch-down, so each onScroll sets an absolute level from the swipe's
     * start instead of adding to the previous step.
     */
    private int swipeStartVolume;
    private float swipeStartBrightness;

    /**
     * When it fires while the list is open, the bars stay shown and nothing reposts the task.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            if (!videoListOpen) {
                hide();
            }
        }
    };

    /**
     * Reposts itself, so it keeps going until hide, showControls or onDetachedFromWindow removes
     * it.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            postDelayed(this, 1000);
        }
    };

    public PlayerControls(Builder builder) {
        super(builder.context);
        this.builder = builder;
        listener = builder.listener;
        // A new overlay starts with its list closed.
        videoListOpen = false;
        audioManager = (AudioManager) builder.context.getSystemService(Context.AUDIO_SERVICE);
        LayoutInflater.from(builder.context).inflate(R.layout.player_controls, this);
        bars = findViewById(R.id.controlsBars);
        pauseButton = findViewById(R.id.bottom_pause);
        fullscreenButton = findViewById(R.id.fullscreen);
        seekBar = findViewById(R.id.seekBar);
        currentTime = findViewById(R.id.currentTime);
        totalTime = findViewById(R.id.totalTime);

        ImageView exitButton = findViewById(R.id.palyer_back);
        exitButton.setImageResource(builder.exitIcon);
        exitButton.setOnClickListener(v -> listener.exit());
        ((ImageView) findViewById(R.id.bottom_rotation)).setImageResource(builder.scaleIcon);
        ((ImageView) findViewById(R.id.scrn_rot_btn)).setImageResource(builder.rotationIcon);
        pauseButton.setOnClickListener(v -> {
            if (listener.isPlaying()) {
                listener.pause();
            } else {
                // A finished video starts again from the beginning.
                if (listener.isComplete()) {
                    listener.seekTo(0);
                }
                listener.start();
            }
            // Refreshes right away so the play/pause icon changes without waiting for the next
            // tick.
            updateProgress();
        });
        fullscreenButton.setOnClickListener(v -> {
            listener.toggleOrientation();
            updateProgress();
        });

        findViewById(R.id.seekRow).setVisibility(builder.canSeekVideo ? VISIBLE : GONE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // updateProgress's setProgress also lands here with fromUser false; seeking only
                // on user drags keeps each refresh from seeking playback.
                if (fromUser) {
                    listener.seekTo(progress);
                    currentTime.setText(ClickCounter.formatDuration(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        gestureDetector = new GestureDetector(builder.context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // onDown runs on every touch, so every swipe starts from the current levels.
                swipeStartVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                float brightness = window().getAttributes().screenBrightness;
                // A negative screenBrightness means the window follows the system setting, so 0.5
                // is used as the start point instead.
                swipeStartBrightness = brightness < 0 ? 0.5f : brightness;
                // The detector only goes on to report scrolls and taps for a gesture whose onDown
                // returned true.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Runs only once a double tap is ruled out, so a double tap never also toggles the
                // bars.
                handleSurfaceTouch(DEFAULT_TIMEOUT);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Example with a 60000 ms video: a left double tap at 5000 gives -5000, clamped to
                // 0; a right one at 55000 gives 65000, clamped to 60000.
                boolean backward = e.getX() < getWidth() / 2f;
                int position = listener.getCurrentPosition() + (backward ? -SKIP_MS : SKIP_MS);
                listener.seekTo(Math.max(0, Math.min(position, listener.getDuration())));
                // 1 tells the activity to show the backward overlay, 0 the forward one.
                ((IndexListener) builder.context).onIndexChanged(backward ? 1 : 0);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Positive when the finger moved up; it is measured from the swipe's first event,
                // not from the last step.
                float up = e1.getY() - e2.getY();
                // Mostly horizontal moves change nothing and return false.
                if (Math.abs(up) < Math.abs(e2.getX() - e1.getX())) {
                    return false;
                }
                // A swipe over the whole height moves the setting across its whole range.
                float fraction = up / getHeight();
                // The side is chosen by where the swipe began, not where the finger is now.
                if (e1.getX() >= getWidth() / 2f) {
                    if (builder.canControlVolume) {
                        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // Example: max 15 and start 5, a swipe up half the height gives 5 + 0.5 ×
                        // 15 = 12.5, rounded to 13.
                        int volume = Math.round(swipeStartVolume + fraction * max);
                        // Flag 0 asks for no system volume panel.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, volume)), 0);
                    }
                } else if (builder.canControlBrightness) {
                    WindowManager.LayoutParams params = window().getAttributes();
                    // Example: start 0.5 and a swipe down a quarter of the height gives 0.25; the
                    // result stays between 0.01 and 1.
                    params.screenBrightness = Math.max(0.01f, Math.min(1f, swipeStartBrightness + fraction));
                    // Changed params only take effect once they are set back on the window.
                    window().setAttributes(params);
                }
                return true;
            }
        });

        // Filling the container lets onTouchEvent get touches anywhere over the video.
        builder.surfaceContainer.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starting hidden also sets the fullscreen system UI flags on the surface.
        hide();
    }

    /**
     * Shows the bars; they hide again after timeout ms, or stay until hidden when it is 0.
     */
    public void showControls(int timeout) {
        bars.setVisibility(VISIBLE);
        builder.surfaceView.setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
        // Removing both tasks first makes a repeated show restart the timeout rather than stack
        // hides, and keeps a single refresh loop running.
        removeCallbacks(hideTask);
        removeCallbacks(progressTask);
        // Calling run directly refreshes at once and posts the next tick.
        progressTask.run();
        if (timeout > 0) {
            postDelayed(hideTask, timeout);
        }
    }

    /**
     * A tap on the video: hides shown bars, or shows hidden ones for timeout ms.
     */
    public void handleSurfaceTouch(int timeout) {
        if (!isEnabled()) {
            return;
        }
        if (bars.getVisibility() == VISIBLE) {
            hide();
        } else {
            showControls(timeout);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector, and returning true claims the gesture so its later
        // moves and the lift arrive here too.
        if (!isEnabled()) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, progressTask would keep reposting itself on a view that is gone.
        removeCallbacks(hideTask);
        removeCallbacks(progressTask);
    }

    private void hide() {
        bars.setVisibility(GONE);
        builder.surfaceView.setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN);
        removeCallbacks(progressTask);
    }

    private void updateProgress() {
        int duration = listener.getDuration();
        int position = listener.getCurrentPosition();
        // The max is set before the progress, because setProgress clamps to the current max.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        // Example: 60000 ms with 50 buffered gives 30000.
        seekBar.setSecondaryProgress(duration * listener.getBufferPercentage() / 100);
        currentTime.setText(ClickCounter.formatDuration(position));
        totalTime.setText(ClickCounter.formatDuration(duration));
        pauseButton.setImageResource(listener.isPlaying() ? builder.pauseIcon : builder.playIcon);
        fullscreenButton.setImageResource(listener.isLandscape() ? builder.shrinkIcon : builder.stretchIcon);
    }

    /**
     * onDown calls this on every touch-down, so the context must be an Activity as soon as the
     * overlay is touched.
     */
    private Window window() {
        return ((Activity) builder.context).getWindow();
    }

}
