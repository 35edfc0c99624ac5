/*
 * Robolectric tests for the VPActivity video player, each started from the Trip folder's video
 * list that the @Before opens. play(row) taps a list row and passes the recorded intent to
 * Host.startPlayer. Tests then check several things: playback through ShadowMediaPlayer, controls
 * looked up from the root of playerControls, gestures sent as raw MotionEvents at fractions of the
 * control's size, and values stored by PreferenceStore. Some tests keep two controllers alive to
 * mimic a new player starting before the finishing one is destroyed. The data sources, prefs and
 * the static PlayerControls.videoListOpen are shared across those players.
 */
package com.zenlavex.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ResumedVideo;
import app.prefs.PlayerControls;
import app.prefs.PreferenceStore;

import com.zenlavex.toolbox.Activities.VPActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * beach runs 83000 ms and hill 60000 ms; in the list, row 0 is beach and row 1 is hill.
     */
    private String beach, hill;
    private FragmentActivity main;

    @Before
    public void openTripFolder() throws Exception {
        beach = Host.addVideo(app, "Movies/Trip/", "beach.mp4", Host.mp4(83000));
        hill = Host.addVideo(app, "Movies/Trip/", "hill.mp4", Host.mp4(60000));
        main = Host.openFolders(app);
        RecyclerView folders = Host.view(main, "FoldersFragment", R.id.folder_RecyclerView);
        // Trip is the only seeded folder, so row 0 of the folder list opens it.
        Host.rows(folders).get(0).findViewById(R.id.folderItemRoot).performClick();
        Host.layout(main);
    }

    /** Taps a video of the folder's list and starts the player that tap asked for. */
    private ActivityController<VPActivity> play(int row) {
        RecyclerView videos = Host.view(main, "VideosFragment", R.id.video_RecyclerView);
        Host.rows(videos).get(row).findViewById(R.id.videoItemRoot).performClick();
        return Host.startPlayer(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Searches from the window's root view rather than from playerControls itself, so ids anywhere
     * in the player's hierarchy are found.
     */
    private static <T extends View> T control(VPActivity player, int id) {
        return player.playerControls.getRootView().findViewById(id);
    }

    private static String title(VPActivity player) {
        return ((TextView) control(player, R.id.top_title)).getText().toString();
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds the same DataSource form that ShadowMediaPlayer keeps, so assertEquals can match the
     * path the player opened.
     */
    private static DataSource source(String path) {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path));
    }

    /**
     * Sends one event whose down time and event time are both the given time, then recycles it. A
     * gesture is a DOWN, optional MOVEs and an UP, with increasing times.
     */
    private static void touch(View view, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static SharedPreferences prefs() {
        return PreferenceStore.instance.preferences;
    }

    @Test
    public void playsTheTappedVideoAndPauseToggles() {
        VPActivity player = play(1).get();
        assertEquals(source(hill), shadowOf(player.mediaPlayer).getDataSource());
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(View.GONE, player.loadingView.getVisibility());

        // Shows the control bars before the pause button is read and clicked.
        player.playerControls.showControls(0);
        ImageView pause = control(player, R.id.bottom_pause);
        assertEquals(R.drawable.ic_media_pause, icon(pause));
        pause.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_media_play, icon(pause));
        pause.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_media_pause, icon(pause));

        // A file deleted since the list was read can't be opened: the player says so and closes.
        assertTrue(new File(beach).delete());
        // Registering the exception for beach's source makes opening it fail as a missing file
        // would.
        ShadowMediaPlayer.addException(source(beach), new FileNotFoundException(beach));
        VPActivity missing = play(0).get();
        assertTrue(missing.isFinishing());
        assertEquals("File doesn't exist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seekBarFollowsPlaybackAndSeeks() {
        VPActivity player = play(0).get();
        player.playerControls.showControls(0);
        // After 2100 ms of beach (83000 ms), the seek bar's maximum is the full length, progress
        // is about 2000, and the times read "00:02" and "01:23".
        Host.idle(2100);
        SeekBar seekBar = control(player, R.id.seekBar);
        assertEquals(83000, seekBar.getMax());
        assertEquals(2000, seekBar.getProgress(), 100);
        assertEquals("00:02", ((TextView) control(player, R.id.currentTime)).getText().toString());
        assertEquals("01:23", ((TextView) control(player, R.id.totalTime)).getText().toString());

        long now = SystemClock.uptimeMillis();
        // A tap at the bar's midpoint seeks to about half of 83000 ms (≈41500), checked within
        // 30000–50000.
        touch(seekBar, now, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, 5);
        touch(seekBar, now + 50, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f, 5);
        Host.idle(0);
        int position = player.mediaPlayer.getCurrentPosition();
        assertTrue(position > 30000 && position < 50000);
    }

    @Test
    public void tapsDoubleTapsAndSwipesOnTheVideo() {
        VPActivity player = play(0).get();
        PlayerControls controls = player.playerControls;
        View bars = control(player, R.id.controlsBars);
        float width = controls.getWidth(), height = controls.getHeight();
        long now = SystemClock.uptimeMillis();
        // A single tap in the middle shows the bars after the 400 ms wait; 3000 ms later they hide
        // on their own.
        touch(controls, now, MotionEvent.ACTION_DOWN, width / 2, height / 2);
        touch(controls, now + 50, MotionEvent.ACTION_UP, width / 2, height / 2);
        Host.idle(400);
        assertEquals(View.VISIBLE, bars.getVisibility());
        Host.idle(3000);
        assertEquals(View.GONE, bars.getVisibility());

        player.mediaPlayer.seekTo(30000);
        Host.idle(0);
        now = SystemClock.uptimeMillis();
        // A double tap on the left quarter, starting from 30000, shows the backward animation and
        // lands near 20000. The overlay is hidden 700 ms later.
        touch(controls, now, MotionEvent.ACTION_DOWN, width / 4, height / 2);
        touch(controls, now + 50, MotionEvent.ACTION_UP, width / 4, height / 2);
        touch(controls, now + 150, MotionEvent.ACTION_DOWN, width / 4, height / 2);
        touch(controls, now + 200, MotionEvent.ACTION_UP, width / 4, height / 2);
        assertEquals(View.VISIBLE, player.backwardAnimationLayout.getVisibility());
        Host.idle(0);
        assertEquals(20000, player.mediaPlayer.getCurrentPosition(), 1000);
        Host.idle(700);
        assertEquals(View.GONE, player.forwardBackwardLayout.getVisibility());

        AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        now = SystemClock.uptimeMillis();
        // Swiping up on the right side, from 90% down to 40% of the height, sets the music volume
        // from 0 to round(0.4 × max).
        touch(controls, now, MotionEvent.ACTION_DOWN, width * 3 / 4, height * 0.9f);
        touch(controls, now + 50, MotionEvent.ACTION_MOVE, width * 3 / 4, height * 0.5f);
        touch(controls, now + 100, MotionEvent.ACTION_UP, width * 3 / 4, height * 0.4f);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(Math.round(0.4f * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        now = SystemClock.uptimeMillis();
        // Swiping down on the left side, from 50% to 75% of the height, sets window brightness to
        // 0.3.
        touch(controls, now, MotionEvent.ACTION_DOWN, width / 4, height * 0.5f);
        touch(controls, now + 50, MotionEvent.ACTION_MOVE, width / 4, height * 0.7f);
        touch(controls, now + 100, MotionEvent.ACTION_UP, width / 4, height * 0.75f);
        assertEquals(0.3f, player.getWindow().getAttributes().screenBrightness, 0.01f);
    }

    @Test
    public void nextAndPreviousPlayTheNeighboursUpToTheEnds() {
        ActivityController<VPActivity> home = play(0);
        // Home and back: a new player takes over from the paused one.
        home.pause().resume();
        home.pause().stop().destroy();
        ActivityController<VPActivity> first = Host.startPlayer(shadowOf(app).getNextStartedActivity());
        // At row 0 there is no previous video, so only a toast appears.
        control(first.get(), R.id.pre_btn).performClick();
        assertEquals("No More Files In Backward Position", ShadowToast.getTextOfLatestToast());

        // Next finishes the current player and stores hill as the song, with hill second in
        // recently played; the following player opens hill.
        control(first.get(), R.id.next_btn).performClick();
        assertTrue(first.get().isFinishing());
        assertEquals(hill, prefs().getString("songPath", ""));
        assertEquals(hill, PreferenceStore.instance.getRecentlyPlayed().get(1).path);
        first.pause().stop().destroy();
        VPActivity second = Host.startPlayer(shadowOf(app).getNextStartedActivity()).get();
        assertEquals(source(hill), shadowOf(second.mediaPlayer).getDataSource());
        assertEquals("hill", title(second));
        // Hill is the last row, so next only shows a toast, while previous starts a player back on
        // beach at position 0.
        control(second, R.id.next_btn).performClick();
        assertEquals("No More Vid Files", ShadowToast.getTextOfLatestToast());

        control(second, R.id.pre_btn).performClick();
        VPActivity third = Host.startPlayer(shadowOf(app).getNextStartedActivity()).get();
        assertEquals(source(beach), shadowOf(third.mediaPlayer).getDataSource());
        assertEquals("beach", title(third));
        assertEquals(0, prefs().getInt("file_pos", -1));
    }

    @Test
    public void leavingAndReopeningOffersResume() {
        ActivityController<VPActivity> first = play(0);
        // Backing out after 5000 ms stores beach with position ≈5000 at the head of the resume
        // list.
        Host.idle(5000);
        Host.back(first.get());
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();
        ArrayList<ResumedVideo> resumed = PreferenceStore.instance.getResumedVideos();
        assertEquals(beach, resumed.get(0).url);
        assertEquals(5000, resumed.get(0).position, 100);

        // Reopening beach waits paused until the resume dialog's button is clicked, then plays
        // from the stored position.
        VPActivity again = play(0).get();
        assertFalse(again.mediaPlayer.isPlaying());
        ShadowDialog.getLatestDialog().findViewById(R.id.txtResume).performClick();
        Host.idle(0);
        assertTrue(again.mediaPlayer.isPlaying());
        assertEquals(resumed.get(0).position, again.mediaPlayer.getCurrentPosition(), 100);
    }

    @Test
    public void homeAndBackResumesWhereItWas() {
        ActivityController<VPActivity> home = play(0);
        Host.idle(2000);
        // Returning from home makes the player start a fresh one. That one is created before the
        // old one is destroyed, and it resumes near 2000 ms.
        home.pause().stop().restart().resume();
        // As on a phone, the new player starts before the finishing one is destroyed.
        VPActivity again = Host.startPlayer(shadowOf(app).getNextStartedActivity()).get();
        home.pause().stop().destroy();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtResume).performClick();
        Host.idle(0);
        assertEquals(2000, again.mediaPlayer.getCurrentPosition(), 100);
    }

    @Test
    public void resumeListKeepsOneEntryPerVideoLastPausedLast() {
        ActivityController<VPActivity> first = play(0);
        // Beach is paused twice, at ≈5000 and at 5000 + 1000 = 6000 ms, and still has one entry
        // holding the later position. Hill's pause adds a second entry after it.
        Host.idle(5000);
        first.pause().resume();
        Host.idle(1000);
        first.pause();
        assertEquals(1, PreferenceStore.instance.getResumedVideos().size());
        ActivityController<VPActivity> second = play(1);
        Host.idle(2000);
        second.pause();
        ArrayList<ResumedVideo> resumed = PreferenceStore.instance.getResumedVideos();
        assertEquals(2, resumed.size());
        assertEquals(beach, resumed.get(0).url);
        assertEquals(6000, resumed.get(0).position, 100);
        assertEquals(hill, resumed.get(1).url);
    }

    @Test
    public void lockNightScaleRotationAndHeadphones() {
        VPActivity player = play(0).get();
        // Locking hides the whole control layer and shows only the unlock button; the unlock
        // button reverses this.
        control(player, R.id.lock_scrn).performClick();
        assertEquals(View.GONE, player.playerControls.getVisibility());
        assertEquals(View.VISIBLE, player.lockButton.getVisibility());
        player.lockButton.performClick();
        assertEquals(View.VISIBLE, player.playerControls.getVisibility());
        assertEquals(View.GONE, player.lockButton.getVisibility());

        // The night button toggles an overlay and swaps its icon to blue_moon while the overlay is
        // on.
        ImageView night = control(player, R.id.night_btn);
        night.performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.night_view).getVisibility());
        assertEquals(R.drawable.blue_moon, icon(night));
        night.performClick();
        assertEquals(View.GONE, player.findViewById(R.id.night_view).getVisibility());

        // The scale button cycles three sizes. First full screen height (icon ic_100), then half
        // the fitted width (ic_fit_screen), then the fitted width capped at the screen width
        // (ic_stretch).
        ImageView scale = control(player, R.id.bottom_rotation);
        int fitWidth = player.videoSurface.getLayoutParams().width;
        int screenWidth = player.getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = player.getWindowManager().getDefaultDisplay().getHeight();
        scale.performClick();
        assertEquals(screenHeight, player.videoSurface.getLayoutParams().height);
        assertEquals(R.drawable.ic_100, icon(scale));
        scale.performClick();
        assertEquals(fitWidth / 2, player.videoSurface.getLayoutParams().width);
        assertEquals(R.drawable.ic_fit_screen, icon(scale));
        scale.performClick();
        assertEquals(Math.min(screenWidth, fitWidth), player.videoSurface.getLayoutParams().width);
        assertEquals(R.drawable.ic_stretch, icon(scale));

        // Rotation alternates landscape and portrait and stores the landscape state as the
        // "screen" boolean.
        control(player, R.id.scrn_rot_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertTrue(prefs().getBoolean("screen", false));
        control(player, R.id.scrn_rot_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertFalse(prefs().getBoolean("screen", true));

        // Switching to audio at ≈4000 ms stores audio_status and cur_pos, then finishes the
        // player.
        Host.idle(4000);
        control(player, R.id.headphones_btn).performClick();
        assertTrue(prefs().getBoolean("audio_status", false));
        assertEquals(4000, prefs().getInt("cur_pos", 0), 100);
        assertTrue(player.isFinishing());
    }

    @Test
    public void inPlayerListOpensClosesAndPlaysARow() {
        ActivityController<VPActivity> old = play(1);
        VPActivity player = old.get();
        // Hill is 60000 ms long, so after 61000 ms playback has passed its end before the
        // in-player list is opened.
        Host.idle(61000);
        control(player, R.id.innerVideoListIcon).performClick();
        Host.layout(player);
        assertEquals(View.VISIBLE, player.videoListLayout.getVisibility());
        // While the list is open, the static flag is set and the control layer is disabled;
        // clicking the list's backdrop closes it and re-enables the controls.
        assertTrue(PlayerControls.videoListOpen);
        assertFalse(player.playerControls.isEnabled());
        player.videoListLayout.performClick();
        assertEquals(View.GONE, player.videoListLayout.getVisibility());
        assertTrue(player.playerControls.isEnabled());

        control(player, R.id.innerVideoListIcon).performClick();
        Host.layout(player);
        RecyclerView list = control(player, R.id.video_RecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Picking row 0 finishes this player and starts a new one on beach at position 0.
        Host.rows(list).get(0).findViewById(R.id.videoItemRoot).performClick();
        assertTrue(player.isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VPActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(beach, prefs().getString("songPath", ""));
        assertEquals(0, prefs().getInt("file_pos", -1));

        // The chosen player starts while the old one is only paused, then the old one is
        // destroyed. A tap then shows the bars, which are hidden again 3400 ms later.
        old.pause();
        VPActivity chosen = Host.startPlayer(started).get();
        old.stop().destroy();
        assertEquals("beach", title(chosen));
        assertEquals(0, chosen.mediaPlayer.getCurrentPosition(), 100);
        long now = SystemClock.uptimeMillis();
        touch(chosen.playerControls, now, MotionEvent.ACTION_DOWN, 100, 100);
        touch(chosen.playerControls, now + 50, MotionEvent.ACTION_UP, 100, 100);
        Host.idle(3400);
        assertEquals(View.GONE, control(chosen, R.id.controlsBars).getVisibility());
    }

    @Test
    public void screenshotIsShownSavedAndShared() throws Exception {
        VPActivity player = play(0).get();
        control(player, R.id.screenshotBtn).performClick();
        // Taking a screenshot shows the preview with an image, pauses playback and hides the
        // controls.
        Host.waitFor(() -> player.screenshotLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, player.screenshotLayout.getVisibility());
        assertNotNull(player.screenshotHolder.getDrawable());
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(View.GONE, player.playerControls.getVisibility());

        // Saving closes the preview and adds at least one row to the external images table;
        // sharing adds another and starts a chooser carrying the image stream.
        player.screenshotSaveButton.performClick();
        assertEquals(View.GONE, player.screenshotLayout.getVisibility());
        int saved = imageCount();
        assertTrue(saved > 0);

        control(player, R.id.screenshotBtn).performClick();
        Host.waitFor(() -> player.screenshotLayout.getVisibility() == View.VISIBLE);
        player.screenshotShareButton.performClick();
        assertTrue(imageCount() > saved);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Counts the rows of the external images table through the content resolver.
     */
    private int imageCount() {
        try (android.database.Cursor cursor = app.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void backClosesListThenPanelThenLeaves() throws Exception {
        VPActivity player = play(0).get();
        // Back presses close one layer at a time: first the in-player list, with the screenshot
        // still shown, then the screenshot, and only the third press finishes the player.
        control(player, R.id.innerVideoListIcon).performClick();
        control(player, R.id.screenshotBtn).performClick();
        Host.waitFor(() -> player.screenshotLayout.getVisibility() == View.VISIBLE);
        player.onBackPressed();
        assertEquals(View.GONE, player.videoListLayout.getVisibility());
        assertFalse(PlayerControls.videoListOpen);
        assertEquals(View.VISIBLE, player.screenshotLayout.getVisibility());
        player.onBackPressed();
        assertEquals(View.GONE, player.screenshotLayout.getVisibility());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void storedEqualizerSettingsApplyToEachPreparedVideo() {
        // Equalizer levels are written to the "equalizerPreference" file under seek_<band>. The
        // player created after them has bands 0 and 4 set to 7 and 3, and the equalizer enabled.
        app.getSharedPreferences("equalizerPreference", 0).edit().putInt("seek_0", 7).putInt("seek_4", 3).commit();
        VPActivity player = play(0).get();
        assertEquals(7, player.equalizer.getBandLevel((short) 0));
        assertEquals(3, player.equalizer.getBandLevel((short) 4));
        assertTrue(player.equalizer.getEnabled());
    }
}
