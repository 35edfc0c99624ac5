package com.zenlavex.toolbox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.ClickCounter;
import app.prefs.PlayerControls;
import app.prefs.PreferenceStore;

import com.zenlavex.toolbox.Activities.VPActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Does Android's part under Robolectric: the media scanner, the launcher, the window, the player's surface. */
public final class Host {

    /** Indexes every .mp4 file under root into the media store as the scanner would, each folder under Movies/. */
    public static void index(Context context, File root) throws IOException {
        index(context, root, "Movies/");
    }

    private static void index(Context context, File dir, String relativePath) throws IOException {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                index(context, file, relativePath + file.getName() + "/");
            } else if (file.getName().toLowerCase().endsWith(".mp4")) {
                addVideo(context, relativePath, file.getName(), Files.readAllBytes(file.toPath()));
            }
        }
    }

    /** Adds one video to the media store and registers its duration with the media player. */
    public static String addVideo(Context context, String relativePath, String name, byte[] bytes) throws IOException {
        long duration = mp4Duration(bytes);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, duration);
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        }
        String path;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        return path;
    }

    /** The duration in ms from an MP4 file's movie header (moov/mvhd), 0 when it has none. */
    public static long mp4Duration(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        int end = bytes.length;
        while (buffer.position() + 8 <= end) {
            int start = buffer.position();
            long size = buffer.getInt() & 0xFFFFFFFFL;
            String type = new String(bytes, start + 4, 4, StandardCharsets.US_ASCII);
            buffer.position(start + 8);
            if (size == 1) {
                size = buffer.getLong();
            } else if (size == 0) {
                size = end - start;
            }
            if (type.equals("moov")) {
                end = (int) Math.min(end, start + size);
                continue;
            }
            if (type.equals("mvhd")) {
                int version = buffer.get();
                buffer.position(buffer.position() + 3 + (version == 1 ? 16 : 8));
                long timescale = buffer.getInt() & 0xFFFFFFFFL;
                long duration = version == 1 ? buffer.getLong() : buffer.getInt() & 0xFFFFFFFFL;
                return timescale == 0 ? 0 : duration * 1000 / timescale;
            }
            if (size < 8 || start + size > end) {
                return 0;
            }
            buffer.position((int) (start + size));
        }
        return 0;
    }

    /** A minimal MP4 file: a file type box and a movie header of the given duration. */
    public static byte[] mp4(long durationMs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(16);
        out.writeBytes("ftypisom");
        out.writeInt(0);
        out.writeInt(8 + 8 + 100);
        out.writeBytes("moov");
        out.writeInt(8 + 100);
        out.writeBytes("mvhd");
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(1000);
        out.writeInt((int) durationMs);
        out.write(new byte[80]);
        return bytes.toByteArray();
    }

    /** The launcher activity's lifecycle, for a test to end it as Android would after finish(). */
    public static ActivityController<? extends Activity> launched;

    /** Starts the manifest's launcher activity as Android would, in a fresh process, with the media scanner listening. */
    public static Activity launch(Context context) throws ClassNotFoundException {
        PreferenceStore.instance = null;
        ClickCounter.count = 0;
        PlayerControls.videoListOpen = false;
        IntentFilter scanFile = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFile.addDataScheme("file");
        context.getApplicationContext().registerReceiver(new Scanner(), scanFile, Context.RECEIVER_EXPORTED);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        launched = Robolectric.buildActivity(type, intent).setup();
        Activity activity = launched.get();
        // A phone's screen is in touch mode once the user touches it.
        activity.getWindow().getDecorView().getViewRootImpl().touchModeChanged(true);
        return activity;
    }

    /** The media scanner's answer to a file the app names: a file that is gone leaves the media store. */
    private static final class Scanner extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getData().getPath();
            if (new File(path).exists()) {
                return;
            }
            // The media store deletes by row, not by a selection on the whole collection.
            Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            try (Cursor cursor = context.getContentResolver().query(videos, new String[]{MediaStore.Video.Media._ID},
                    MediaStore.Video.Media.DATA + " = ?", new String[]{path}, null)) {
                while (cursor.moveToNext()) {
                    context.getContentResolver().delete(ContentUris.withAppendedId(videos, cursor.getLong(0)), null, null);
                }
            }
        }
    }

    /** Launches the app with storage allowed, waits out the splash and taps "navigate". */
    public static FragmentActivity openFolders(Context context) throws ClassNotFoundException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentActivity activity = (FragmentActivity) launch(context);
        idle(2000);
        view(activity, "NavigationFragment", R.id.navigate).performClick();
        layout(activity);
        return activity;
    }

    /** The newest screen with this tag. */
    public static Fragment screen(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A view of the newest screen with this tag. */
    public static <T extends View> T view(FragmentActivity activity, String tag, int id) {
        return screen(activity, tag).getView().findViewById(id);
    }

    /** The rows a list shows now. */
    public static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Presses and releases Back, as the window hands the key on: views before the IME, then the activity. */
    public static void back(Activity activity) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (!activity.getWindow().getDecorView().dispatchKeyEventPreIme(event)) {
                activity.dispatchKeyEvent(event);
            }
        }
        layout(activity);
    }

    /** Runs the main looper, and lets other threads work, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper for the given time. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Measures and lays out the window at the screen's size, so that lists have their rows. */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, screen.widthPixels, screen.heightPixels);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the player on an intent a screen started, as Android would: the decoder reports a
     * 1280x720 picture and the window creates the surface, on which the video is prepared.
     */
    public static ActivityController<VPActivity> startPlayer(Intent intent) {
        ActivityController<VPActivity> controller = Robolectric.buildActivity(VPActivity.class, intent).setup();
        VPActivity player = controller.get();
        player.getWindow().getDecorView().getViewRootImpl().touchModeChanged(true);
        ReflectionHelpers.setField(shadowOf(player.mediaPlayer), "videoWidth", 1280);
        ReflectionHelpers.setField(shadowOf(player.mediaPlayer), "videoHeight", 720);
        // An activity that finishes while it is created is never shown, so it gets no surface.
        if (!player.isFinishing()) {
            createSurface(player.videoSurface);
        }
        layout(player);
        return controller;
    }

    /** Creates the player's surface, as the window would once it is shown. */
    public static void createSurface(SurfaceView surfaceView) {
        FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Host() {
    }
}
