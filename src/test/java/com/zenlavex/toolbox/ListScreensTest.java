/*
 * Robolectric tests that drive the app's list screens through their views: the splash and
 * navigation screens, the folder list, a folder's video list, recently played, favourites and the
 * exit screen. Before every test, three videos are indexed through Host.addVideo: two in a Trip
 * folder and one in a Home folder. Each test then clicks views found by fragment tag and view id,
 * and checks what comes back. That means row texts read from RecyclerViews, the intents the shadow
 * application recorded, the latest toast, and values kept by PreferenceStore. The private helpers
 * bundle the recurring gestures: opening a folder, tapping a row, picking a popup-menu item,
 * running a search. Rows are read back only after Host.layout or Host.waitFor has been called.
 */
package com.zenlavex.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ItemWrapper;
import app.model.RecentVideo;
import app.prefs.ClickCounter;
import app.prefs.PreferenceStore;

import com.zenlavex.toolbox.Activities.EqActivity;
import com.zenlavex.toolbox.Activities.VPActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Paths returned by Host.addVideo for the seeded files; tests compare them with stored song
     * paths, favourites and recently played entries, and delete them from disk to simulate missing
     * files.
     */
    private String beach, hill, cat;

    @Before
    public void indexVideos() throws Exception {
        // The argument to Host.mp4 is the duration in milliseconds, as the duration column shows:
        // 83000 becomes "01:23" and 3723000 (1 h 2 min 3 s) becomes "1:02:03".
        beach = Host.addVideo(app, "Movies/Trip/", "beach.mp4", Host.mp4(83000));
        hill = Host.addVideo(app, "Movies/Trip/", "hill.mp4", Host.mp4(3723000));
        cat = Host.addVideo(app, "Movies/Home/", "cat.mp4", Host.mp4(5000));
    }

    /**
     * Reads one TextView of a row by id and returns its text as a String.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Collects one column of a list, one entry per row in the order Host.rows returns them, so
     * assertions can compare a whole list at once.
     */
    private static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : Host.rows(list)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so toggled icons can be
     * compared with R.drawable constants.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Invokes the click listener of the most recently shown PopupMenu directly with the item of
     * the given id; it must follow the click that opens the menu, or it acts on an older popup.
     */
    private static void choose(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    /**
     * Takes the next recorded started-activity intent off the shadow application's queue; each
     * call consumes one intent, and the result is null when nothing was started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Clicks each folder row whose name matches exactly, so "Trip" does not also open "Trip
     * Extra"; the layout pass afterwards lets the opened VideosFragment build its rows.
     */
    private FragmentActivity openFolder(String name) throws Exception {
        FragmentActivity activity = Host.openFolders(app);
        RecyclerView folders = Host.view(activity, "FoldersFragment", R.id.folder_RecyclerView);
        for (View row : Host.rows(folders)) {
            if (text(row, R.id.name).equals(name)) {
                row.findViewById(R.id.folderItemRoot).performClick();
            }
        }
        Host.layout(activity);
        return activity;
    }

    private RecyclerView videos(FragmentActivity activity) {
        return Host.view(activity, "VideosFragment", R.id.video_RecyclerView);
    }

    /**
     * Taps the row at the given index of the video list in the screen with the given fragment tag.
     */
    private void tapVideo(FragmentActivity activity, String tag, int row) {
        RecyclerView list = Host.view(activity, tag, R.id.video_RecyclerView);
        Host.rows(list).get(row).findViewById(R.id.videoItemRoot).performClick();
        Host.layout(activity);
    }

    /**
     * Opens a row's own overflow menu, then chooses the item; the layout pass lets the list
     * reflect deletions or removals before the caller reads it.
     */
    private void rowMenu(FragmentActivity activity, String tag, int row, int itemId) {
        RecyclerView list = Host.view(activity, tag, R.id.video_RecyclerView);
        Host.rows(list).get(row).findViewById(R.id.menuUpdateDelete).performClick();
        choose(itemId);
        Host.layout(activity);
    }

    /**
     * Same as rowMenu, but for the toolbar menu icon of the screen with the given tag.
     */
    private void topMenu(FragmentActivity activity, String tag, int itemId) {
        Host.view(activity, tag, R.id.menu_icon).performClick();
        choose(itemId);
        Host.layout(activity);
    }

    /** Opens a video screen's search bar and submits the query. */
    private static void search(FragmentActivity activity, String tag, String query) {
        Host.view(activity, tag, R.id.videos_search_icon).performClick();
        ((SearchView) Host.view(activity, tag, R.id.search)).setQuery(query, true);
    }

    /**
     * Overwrites the recently played list with one entry per path, in the given order. Each entry
     * takes its name from the file name, id 0 and a fixed duration "00:05".
     */
    private static void play(String... paths) {
        ArrayList<RecentVideo> recent = new ArrayList<>();
        for (String path : paths) {
            recent.add(new RecentVideo(0, new File(path).getName(), path, "00:05"));
        }
        PreferenceStore.instance.setRecentlyPlayed(recent);
    }

    /** A browser and no store app: the market link finds nothing, a web link opens. */
    private void installBrowser() {
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.zenlavex.toolbox")), browser);
    }

    @Test
    public void startShowsSplashThenNavigation() throws Exception {
        // The switch from splash to navigation falls between 1900 ms and 2000 ms: after 1900 ms
        // there is still no navigation screen, and after 100 ms more there is.
        FragmentActivity activity = (FragmentActivity) Host.launch(app);
        assertNotNull(Host.screen(activity, "SplashFragment").getView());
        Host.idle(1900);
        assertNull(Host.screen(activity, "NavigationFragment"));
        Host.idle(100);
        assertNotNull(Host.screen(activity, "NavigationFragment").getView());
        assertNull(Host.screen(activity, "SplashFragment"));
        // Turned: the navigation screen comes back alone, and no second one follows.
        Host.launched.recreate();
        Host.idle(2000);
        assertEquals(1, ((FragmentActivity) Host.launched.get()).getSupportFragmentManager().getFragments().size());

        // Stopping during the splash delay and restarting afterwards still ends with the
        // navigation screen shown.
        FragmentActivity home = (FragmentActivity) Host.launch(app);
        Host.launched.pause().stop();
        Host.idle(2000);
        Host.launched.restart().resume();
        assertNotNull(Host.screen(home, "NavigationFragment").getView());

        // Backing out during the splash and destroying the activity before the delay ends: no
        // navigation screen is added later.
        FragmentActivity left = (FragmentActivity) Host.launch(app);
        Host.back(left);
        assertTrue(left.isFinishing());
        Host.launched.pause().stop().destroy();
        Host.idle(2000);
        assertNull(Host.screen(left, "NavigationFragment"));
    }

    @Test
    public void navigationScreenOpensLinksAndTheFolderList() throws Exception {
        // Shadow activity checking is off at this point, so the market intent is recorded even
        // though nothing could handle it.
        FragmentActivity activity = (FragmentActivity) Host.launch(app);
        Host.idle(2000);
        View rateUs = Host.view(activity, "NavigationFragment", R.id.rateUs);
        rateUs.performClick();
        assertEquals(Uri.parse("market://details?id=com.zenlavex.toolbox"), nextStarted().getData());
        installBrowser();
        // With checking on, starting an intent that no activity resolves throws instead of being
        // recorded. The market link therefore fails, and the next recorded intent is the web link
        // that installBrowser registered.
        shadowOf(app).checkActivities(true);
        rateUs.performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.zenlavex.toolbox", nextStarted().getDataString());
        // Turned back off so the remaining links are recorded without registered handlers.
        shadowOf(app).checkActivities(false);
        Host.view(activity, "NavigationFragment", R.id.moreApps).performClick();
        assertEquals(app.getString(R.string.more_apps), nextStarted().getDataString());
        Host.view(activity, "NavigationFragment", R.id.shareApps).performClick();
        // Sharing goes through a chooser; the real share intent sits in its EXTRA_INTENT, and its
        // text ends with the app's store path.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.zenlavex.toolbox"));
        // The banner frame's first child must be an ad view once the navigation screen is shown.
        android.widget.FrameLayout banner = Host.view(activity, "NavigationFragment", R.id.adaptive_banner_frame);
        assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        Host.view(activity, "NavigationFragment", R.id.navigate).performClick();
        Host.idle(0);
        assertNotNull(Host.screen(activity, "FoldersFragment").getView());
    }

    @Test
    public void folderListShowsEachFolderOnceSortedWithItsCount() throws Exception {
        // A third Trip video with a double extension: Trip shows a count of 3 and Home a count of
        // 1. The rows come sorted by name (Home before Trip), with no duplicate folder rows.
        Host.addVideo(app, "Movies/Trip/", "lake.gif.mp4", Host.mp4(1000));
        FragmentActivity activity = Host.openFolders(app);
        RecyclerView folders = Host.view(activity, "FoldersFragment", R.id.folder_RecyclerView);
        assertEquals(Arrays.asList("Home", "Trip"), column(folders, R.id.name));
        assertEquals(Arrays.asList("1 videos", "3 videos"), column(folders, R.id.videoCount));
    }

    @Test
    public void folderGridToggleSearchAndRefresh() throws Exception {
        FragmentActivity activity = Host.openFolders(app);
        ImageView grid = Host.view(activity, "FoldersFragment", R.id.grid_icon);
        // The icon shows the mode the button switches to: ic_grid while the list is linear,
        // ic_list once it is a three-column grid. The span of 3 is also stored in PreferenceStore.
        assertEquals(R.drawable.ic_grid, icon(grid));
        grid.performClick();
        Host.layout(activity);
        RecyclerView folders = Host.view(activity, "FoldersFragment", R.id.folder_RecyclerView);
        assertEquals(3, ((GridLayoutManager) folders.getLayoutManager()).getSpanCount());
        assertEquals(3, PreferenceStore.instance.getSpanCount());
        assertEquals(R.drawable.ic_list, icon(grid));

        Host.view(activity, "FoldersFragment", R.id.main_search_icon).performClick();
        SearchView search = Host.view(activity, "FoldersFragment", R.id.search);
        // A padded, upper-case query still matches "Trip", so the folder filter trims the query
        // and ignores case.
        search.setQuery(" TRI ", true);
        Host.waitFor(() -> folders.getAdapter().getItemCount() == 1);
        Host.layout(activity);
        assertEquals(Arrays.asList("Trip"), column(folders, R.id.name));
        search.setQuery("zzz", true);
        Host.waitFor(() -> folders.getAdapter().getItemCount() == 0);
        // A new Pets folder appears only after a refresh from the top menu: 3 folders, still in a
        // three-column grid.
        Host.addVideo(app, "Movies/Pets/", "dog.mp4", Host.mp4(1000));
        topMenu(activity, "FoldersFragment", R.id.refresh_menu);
        RecyclerView refreshed = Host.view(activity, "FoldersFragment", R.id.folder_RecyclerView);
        assertEquals(3, refreshed.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) refreshed.getLayoutManager()).getSpanCount());
        ((SearchView) Host.view(activity, "FoldersFragment", R.id.search)).setQuery("zzz", true);
        Host.waitFor(() -> refreshed.getAdapter().getItemCount() == 0);
        // Switching the layout after a query that matched nothing shows all three folders again.
        Host.view(activity, "FoldersFragment", R.id.grid_icon).performClick();
        assertEquals(3, refreshed.getAdapter().getItemCount());
    }

    @Test
    public void storagePermissionDenialShowsToast() throws Exception {
        // Tapping navigate asks for READ_EXTERNAL_STORAGE; the test answers the last request with
        // a denial by calling onRequestPermissionsResult directly.
        FragmentActivity activity = (FragmentActivity) Host.launch(app);
        Host.idle(2000);
        Host.view(activity, "NavigationFragment", R.id.navigate).performClick();
        Host.idle(0);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Some Permission needed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAFolderOpensItsVideos() throws Exception {
        // A nested Day2 folder and a similarly named "Trip Extra" folder must not leak into Trip's
        // list, which still holds only beach and hill.
        Host.addVideo(app, "Movies/Trip/Day2/", "dune.mp4", Host.mp4(1000));
        Host.addVideo(app, "Movies/Trip Extra/", "reef.mp4", Host.mp4(1000));
        FragmentActivity activity = openFolder("Trip");
        assertEquals("Trip", ((TextView) Host.view(activity, "VideosFragment", R.id.name)).getText().toString());
        assertEquals(Arrays.asList("beach", "hill"), column(videos(activity), R.id.videoName));
        assertEquals(Arrays.asList("01:23", "1:02:03"), column(videos(activity), R.id.duration));
        // Turned: the same folder's list is built again.
        Host.launched.recreate();
        FragmentActivity turned = (FragmentActivity) Host.launched.get();
        Host.layout(turned);
        assertEquals("Trip", ((TextView) Host.view(turned, "VideosFragment", R.id.name)).getText().toString());
        assertEquals(Arrays.asList("beach", "hill"), column(videos(turned), R.id.videoName));
    }

    @Test
    public void backOnFoldersClosesSearchThenShowsExitScreen() throws Exception {
        // With the search bar open, two back presses leave the search toolbar hidden and no exit
        // screen. Only the third back press shows the BackFragment.
        FragmentActivity activity = Host.openFolders(app);
        Host.view(activity, "FoldersFragment", R.id.main_search_icon).performClick();
        Host.layout(activity);
        Host.back(activity);
        Host.back(activity);
        assertEquals(View.GONE, Host.view(activity, "FoldersFragment", R.id.SearchMainToolBar).getVisibility());
        assertNull(Host.screen(activity, "BackFragment"));
        Host.back(activity);
        assertNotNull(Host.screen(activity, "BackFragment").getView());
    }

    @Test
    public void videoListSearchGridAndBack() throws Exception {
        // The video filter also ignores case ("HILL" finds hill). An empty query restores both
        // rows, and a non-matching one leaves none.
        FragmentActivity activity = openFolder("Trip");
        search(activity, "VideosFragment", "HILL");
        Host.waitFor(() -> videos(activity).getAdapter().getItemCount() == 1);
        Host.layout(activity);
        assertEquals(Arrays.asList("hill"), column(videos(activity), R.id.videoName));
        SearchView search = Host.view(activity, "VideosFragment", R.id.search);
        search.setQuery("", false);
        Host.waitFor(() -> videos(activity).getAdapter().getItemCount() == 2);
        assertEquals(2, videos(activity).getAdapter().getItemCount());
        search.setQuery("zzz", false);
        Host.waitFor(() -> videos(activity).getAdapter().getItemCount() == 0);

        // Toggling the grid resets the filter to both videos and uses two columns, unlike the
        // folder list's three.
        Host.view(activity, "VideosFragment", R.id.grid_icon).performClick();
        Host.layout(activity);
        assertEquals(2, videos(activity).getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) videos(activity).getLayoutManager()).getSpanCount());
        assertEquals(R.drawable.ic_list, icon(Host.view(activity, "VideosFragment", R.id.grid_icon)));
        // lake.mp4 joins the list only after the top-menu refresh, making 3 rows.
        Host.addVideo(app, "Movies/Trip/", "lake.mp4", Host.mp4(1000));
        topMenu(activity, "VideosFragment", R.id.refresh_menu);
        assertEquals(3, videos(activity).getAdapter().getItemCount());

        // Two back presses close the search toolbar; the third pops back to the folder list, which
        // is again the topmost fragment and is shown as a three-column grid.
        Host.back(activity);
        Host.back(activity);
        assertEquals(View.VISIBLE, Host.view(activity, "VideosFragment", R.id.withoutSearchVideosToolBar).getVisibility());
        Host.back(activity);
        assertEquals(Host.screen(activity, "FoldersFragment"), activity.getSupportFragmentManager().getFragments()
                .get(activity.getSupportFragmentManager().getFragments().size() - 1));
        RecyclerView folders = Host.view(activity, "FoldersFragment", R.id.folder_RecyclerView);
        assertEquals(3, ((GridLayoutManager) folders.getLayoutManager()).getSpanCount());
    }

    @Test
    public void tappingAVideoStartsThePlayerAndRecordsIt() throws Exception {
        // Row 1 is hill. The player gets both videos of the folder, and the preferences record
        // hill's path, its name without extension, position 1 of a count of 2, and a playback
        // position of 0.
        FragmentActivity activity = openFolder("Trip");
        tapVideo(activity, "VideosFragment", 1);
        Intent started = nextStarted();
        assertEquals(VPActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.<RecentVideo>getParcelableArrayListExtra("videoList").size());
        android.content.SharedPreferences prefs = PreferenceStore.instance.preferences;
        assertEquals(hill, prefs.getString("songPath", ""));
        assertEquals("hill", prefs.getString("songName", ""));
        assertEquals(1, prefs.getInt("file_pos", -1));
        assertEquals(2, prefs.getInt("count", -1));
        assertEquals(0, prefs.getInt("cur_pos", -1));
        assertEquals(hill, PreferenceStore.instance.getRecentlyPlayed().get(0).path);

        // With beach, hill, beach as the recent list, the floating recent button hands the player
        // a list that starts with beach.
        play(beach, hill, beach);
        Host.view(activity, "VideosFragment", R.id.recentPlayedVideoFab).performClick();
        assertEquals(beach, nextStarted().<RecentVideo>getParcelableArrayListExtra("videoList").get(0).path);
    }

    @Test
    public void rowMenuDeletesSharesAndAddsToFavourites() throws Exception {
        FragmentActivity activity = openFolder("Trip");
        // Row 1 is hill, so hill becomes the first favourite.
        rowMenu(activity, "VideosFragment", 1, R.id.favourite_menu);
        assertEquals("Video added to favourite ", ShadowToast.getTextOfLatestToast());
        assertEquals(hill, PreferenceStore.instance.getFavourites().get(0).video.path);

        // Row 0 (beach) is shared as a content URI with read permission granted. Reading the URI
        // back yields as many bytes as Host.mp4(83000) produces.
        rowMenu(activity, "VideosFragment", 0, R.id.share_menu);
        Intent chooser = nextStarted();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (java.io.InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(Host.mp4(83000).length, in.readAllBytes().length);
        }

        // Confirming the delete dialog removes beach from disk and from the list. A refresh keeps
        // only hill, and the query "b" matches nothing because "hill" has no b.
        rowMenu(activity, "VideosFragment", 0, R.id.delete_menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOk).performClick();
        Host.layout(activity);
        assertFalse(new File(beach).exists());
        assertEquals(Arrays.asList("hill"), column(videos(activity), R.id.videoName));
        topMenu(activity, "VideosFragment", R.id.refresh_menu);
        assertEquals(Arrays.asList("hill"), column(videos(activity), R.id.videoName));
        search(activity, "VideosFragment", "b");
        Host.waitFor(() -> videos(activity).getAdapter().getItemCount() == 0);
        assertEquals(0, videos(activity).getAdapter().getItemCount());
    }

    @Test
    public void deletingAMissingFileSaysSo() throws Exception {
        // The file is removed behind the app's back, so the delete menu reports it missing with a
        // toast and leaves the row in place.
        FragmentActivity activity = openFolder("Home");
        assertTrue(new File(cat).delete());
        rowMenu(activity, "VideosFragment", 0, R.id.delete_menu);
        assertEquals("File doesn't exist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, videos(activity).getAdapter().getItemCount());
    }

    @Test
    public void topMenuOpensScreensAtOnceWithoutAnAd() throws Exception {
        FragmentActivity activity = Host.openFolders(app);
        // The counter starts at 5, and after three direct menu actions the test checks only that
        // it is still above 2.
        ClickCounter.count = 5;
        topMenu(activity, "FoldersFragment", R.id.favourite_menu);
        assertNotNull(Host.screen(activity, "FavouriteFragment").getView());
        topMenu(activity, "FavouriteFragment", R.id.recently_played_menu);
        // Recently played is empty in this test, so any query leaves zero rows.
        search(activity, "RecentlyPlayedFragment", "a");
        Host.idle(0);
        assertEquals(0, Host.<RecyclerView>view(activity, "RecentlyPlayedFragment", R.id.video_RecyclerView).getAdapter().getItemCount());
        topMenu(activity, "RecentlyPlayedFragment", R.id.equalizer_menu);
        assertEquals(EqActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(ClickCounter.count > 2);
    }

    @Test
    public void recentButtonPlaysTheLastTenDistinctNewestFirst() throws Exception {
        FragmentActivity activity = Host.openFolders(app);
        // With nothing played yet, the recent button only shows a toast and starts no activity.
        Host.view(activity, "FoldersFragment", R.id.recentPlayedVideoFab).performClick();
        assertEquals("Sorry! You didn't play any video yet", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // Thirteen plays of twelve distinct paths, where /v/0.mp4 is played again last. Newest
        // first with duplicates dropped, that gives 0, 11, 10, …, 3, which is ten entries, so the
        // player list ends at /v/3.mp4.
        String[] paths = new String[13];
        for (int i = 0; i < 12; i++) {
            paths[i] = "/v/" + i + ".mp4";
        }
        paths[12] = "/v/0.mp4";
        play(paths);
        Host.view(activity, "FoldersFragment", R.id.recentPlayedVideoFab).performClick();
        ArrayList<RecentVideo> list = nextStarted().getParcelableArrayListExtra("videoList");
        assertEquals(10, list.size());
        assertEquals("/v/0.mp4", list.get(0).path);
        assertEquals("/v/3.mp4", list.get(9).path);
        // The newest entry, /v/0.mp4, becomes the current song. The stored list is trimmed to ten,
        // oldest first, so it now starts with /v/3.mp4.
        assertEquals("/v/0.mp4", PreferenceStore.instance.preferences.getString("songPath", ""));
        List<RecentVideo> stored = PreferenceStore.instance.getRecentlyPlayed();
        assertEquals(10, stored.size());
        assertEquals("/v/3.mp4", stored.get(0).path);
    }

    @Test
    public void recentlyPlayedScreenListsPlaysAndFilters() throws Exception {
        FragmentActivity activity = Host.openFolders(app);
        // Plays beach, hill, beach, cat: the screen shows cat, beach, hill, newest first with the
        // repeat dropped, and the stored list shrinks to 3. The regex strips a "-digits" suffix
        // from the displayed names before comparing.
        play(beach, hill, beach, cat);
        topMenu(activity, "FoldersFragment", R.id.recently_played_menu);
        RecyclerView list = Host.view(activity, "RecentlyPlayedFragment", R.id.video_RecyclerView);
        assertEquals(Arrays.asList("cat.mp4", "beach.mp4", "hill.mp4").toString(),
                column(list, R.id.videoName).toString().replaceAll("-+\\d+", ""));
        assertEquals(3, PreferenceStore.instance.getRecentlyPlayed().size());

        // Row 2 is hill, so hill's path and position 2 are stored.
        tapVideo(activity, "RecentlyPlayedFragment", 2);
        assertEquals(hill, PreferenceStore.instance.preferences.getString("songPath", ""));
        assertEquals(2, PreferenceStore.instance.preferences.getInt("file_pos", -1));

        rowMenu(activity, "RecentlyPlayedFragment", 0, R.id.favourite_menu);
        assertEquals(cat, PreferenceStore.instance.getFavourites().get(0).video.path);

        Host.view(activity, "RecentlyPlayedFragment", R.id.grid_icon).performClick();
        Host.layout(activity);
        RecyclerView grid = Host.view(activity, "RecentlyPlayedFragment", R.id.video_RecyclerView);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // Row 1 (beach) is deleted from the grid. Of the rest, only cat contains an "a", so one
        // row remains.
        rowMenu(activity, "RecentlyPlayedFragment", 1, R.id.delete_menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOk).performClick();
        search(activity, "RecentlyPlayedFragment", "a");
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 1);
        Host.layout(activity);
        assertEquals("[cat.mp4]", column(grid, R.id.videoName).toString().replaceAll("-+\\d+", ""));
        // Three back presses (close the search, close the screen, and one more) end on the folder
        // list.
        Host.back(activity);
        Host.back(activity);
        Host.back(activity);
        assertNotNull(Host.screen(activity, "FoldersFragment").getView());
    }

    @Test
    public void favouritesScreenDropsDuplicatesPlaysAndRemoves() throws Exception {
        FragmentActivity activity = Host.openFolders(app);
        // Three favourites with hill twice: the screen shows two rows, and the de-duplicated list
        // of two is written back to PreferenceStore. Rows keep their stored duration "01:23".
        ArrayList<ItemWrapper> favourites = new ArrayList<>();
        for (String path : new String[]{hill, beach, hill}) {
            favourites.add(new ItemWrapper(true, new RecentVideo(0, new File(path).getName(), path, "01:23")));
        }
        PreferenceStore.instance.setFavourites(favourites);
        topMenu(activity, "FoldersFragment", R.id.favourite_menu);
        RecyclerView list = Host.view(activity, "FavouriteFragment", R.id.video_RecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, PreferenceStore.instance.getFavourites().size());
        assertEquals("01:23", text(Host.rows(list).get(0), R.id.duration));

        // Row 1 is beach; the player gets both favourites.
        tapVideo(activity, "FavouriteFragment", 1);
        assertEquals(beach, PreferenceStore.instance.preferences.getString("songPath", ""));
        assertEquals(2, nextStarted().getParcelableArrayListExtra("videoList").size());

        // Once the search narrows the list to beach, removing that row leaves no visible rows. The
        // stored favourites keep only hill.
        search(activity, "FavouriteFragment", "BEACH");
        Host.waitFor(() -> Host.rows(list).size() == 1);
        assertEquals("beach", text(Host.rows(list).get(0), R.id.videoName).replaceAll("-+\\d+.*", ""));
        rowMenu(activity, "FavouriteFragment", 0, R.id.remove_menu);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(1, PreferenceStore.instance.getFavourites().size());
        assertEquals(hill, PreferenceStore.instance.getFavourites().get(0).video.path);
        Host.back(activity);
        Host.back(activity);
        Host.back(activity);
        assertNotNull(Host.screen(activity, "FoldersFragment").getView());
    }

    @Test
    public void exitScreenReturnsExitsAndOpensLinks() throws Exception {
        FragmentActivity activity = Host.openFolders(app);
        // Back from the folder list opens the exit screen; its navigate button returns to the
        // folder list as the topmost fragment.
        Host.back(activity);
        Host.view(activity, "BackFragment", R.id.privacyPolicy).performClick();
        assertEquals(app.getString(R.string.privacy_policy), nextStarted().getDataString());
        Host.view(activity, "BackFragment", R.id.navigate).performClick();
        Host.layout(activity);
        assertTrue(ClickCounter.count >= 2);
        List<androidx.fragment.app.Fragment> screens = activity.getSupportFragmentManager().getFragments();
        assertEquals("FoldersFragment", screens.get(screens.size() - 1).getTag());

        // Two back presses keep the folder list visible; the third reopens the exit screen, whose
        // exit button finishes the activity.
        Host.back(activity);
        Host.back(activity);
        assertNotNull(Host.screen(activity, "FoldersFragment").getView());
        Host.back(activity);
        Host.view(activity, "BackFragment", R.id.exitApp).performClick();
        assertTrue(activity.isFinishing());
    }
}
