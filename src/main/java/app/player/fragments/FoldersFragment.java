/*
 * Builds the folder browser screen. onCreateView asks the media store for every video's file path
 * and cuts each path down to its parent folder. It then drops duplicates, sorts the folders and
 * turns each into a name/path pair, and rebuildGrid shows these in a grid whose column count is
 * read from PreferenceStore.instance. Toolbar taps in onClick switch the grid between one and
 * three columns, open or close search, open a popup menu, or start the player on recently played
 * videos. A static ClickCounter, raised by every tap, decides when a loaded interstitial ad is
 * shown before moving on. onResume installs the Back key handling.
 */
package app.player.fragments;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.adapter.FolderAdapter;
import app.model.RecentVideo;
import app.model.StringPair;
import app.prefs.ClickCounter;
import app.prefs.PreferenceStore;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenlavex.toolbox.Activities.EqActivity;
import com.zenlavex.toolbox.Activities.VPActivity;
import com.zenlavex.toolbox.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class FoldersFragment extends Fragment implements View.OnClickListener {


    /**
     * Replaced on each rebuildGrid call; the search listener filters whichever adapter is current.
     */
    public FolderAdapter adapter;
    /**
     * Pairs of display name and full folder path, sorted by path and filled once per onCreateView.
     */
    public List<StringPair> folders;
    /**
     * Parent folder of each video row, with one entry per video, so a folder holding many videos
     * repeats.
     */
    public List<String> folderPaths;
    public ImageView menuIcon, searchIcon, gridIcon;
    public LinearLayout searchBar, searchCancel, titleBar;
    public SearchView searchView;
    public FloatingActionButton playFab;
    public RecyclerView folderList;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Used for raw SharedPreferences edits; span count and recent videos go through the static
     * PreferenceStore.instance instead.
     */
    public PreferenceStore prefs;
    /**
     * Loaded once per view creation; the popup menu checks isLoaded before showing it.
     */
    public InterstitialAd interstitialAd;

    public FoldersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_folders, container, false);

        prefs = PreferenceStore.getInstance(getActivity());
        // The rest of the class reads the static PreferenceStore.instance directly, so one is
        // created here if it is still null.
        if (PreferenceStore.instance == null) {
            PreferenceStore.instance = new PreferenceStore(getActivity());
        }

        // Each call asks only when the permission is not yet granted; codes 1001 and 1002 are
        // matched in onRequestPermissionsResult. The media query below runs at once, without
        // waiting for the answer.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1001);
        requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 1002);

        playFab = v.findViewById(R.id.recentPlayedVideoFab);
        refreshLayout=v.findViewById(R.id.swipeReferesh);
        searchIcon = v.findViewById(R.id.main_search_icon);
        searchCancel = v.findViewById(R.id.searchCancel);
        menuIcon = v.findViewById(R.id.menu_icon);
        searchBar = v.findViewById(R.id.SearchMainToolBar);
        titleBar = v.findViewById(R.id.withoutSearchMainToolBar);
        gridIcon = v.findViewById(R.id.grid_icon);
        searchView = v.findViewById(R.id.search);
        folderList = v.findViewById(R.id.folder_RecyclerView);


        // Loading starts here so that an ad may be ready by the time the menu checks isLoaded.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // reloadFolders uses commitNow, so the view is already rebuilt when it returns and the
        // spinner can stop straight away.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadFolders();
                refreshLayout.setRefreshing(false);
            }
        });


        // The icon shows the layout a tap will switch to: the grid icon while in one-column mode,
        // the list icon otherwise, matching the toggle in onClick.
        if (PreferenceStore.instance.getSpanCount() == 1) {
            gridIcon.setImageResource(R.drawable.ic_grid);

        } else {
            gridIcon.setImageResource(R.drawable.ic_list);
        }

        gridIcon.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        searchCancel.setOnClickListener(this);
        playFab.setOnClickListener(this);


        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>Search File</font>"));
        // When the query field lets go of focus, the screen takes it back, so that its Back
        // handling gets the next key.
        searchView.setOnQueryTextFocusChangeListener((queryField, hasFocus) -> {
            if (!hasFocus) getView().requestFocus();
        });
        // Only a submitted query filters; onQueryTextChange does nothing, so typing alone leaves
        // the list unchanged. Returning false keeps SearchView's default submit handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A fresh adapter from rebuildGrid, as on every onResume, starts unfiltered again.
                adapter.filter.filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }
        });

        // Both lists are created anew on every view build, so a reload replaces the folders rather
        // than adding to them.
        folders = new ArrayList<>();
        folderPaths = new ArrayList<>();

        // Any exception during the scan is printed, and the folders collected before it are kept.
        try {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.DATA,
            };

            ContentResolver cr = getActivity().getContentResolver();

            // No selection or sort order is given, so every video row comes back; the order does
            // not matter because the paths are sorted later.
            Cursor cursor = cr.query(uri, projection, null, null, null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);

                    do {

                        String filePath = cursor.getString(dataColumn);
                        // With "/storage/emulated/0/Movies/a.mp4" there is no trailing slash, so
                        // the search starts at the last character and the last '/' gives
                        // "/storage/emulated/0/Movies". For "/x/y/" the search starts one
                        // character earlier, skipping the final slash, and gives "/x".
                        boolean hasTrailingSlash = filePath
                                .endsWith(File.separator);
                        int startIndex = hasTrailingSlash ? filePath.length() - 2
                                : filePath.length() - 1;
                        int lastIndexOfSlash = filePath.lastIndexOf(
                                File.separatorChar, startIndex);
                        // A path with no separator makes lastIndexOf return -1, and substring then
                        // throws; the catch below ends the scan at that row.
                        String folderPath = filePath.substring(0, lastIndexOfSlash);

                        folderPaths.add(folderPath);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The set keeps one entry per folder however many videos it holds, and the sort orders
        // folders by full path in String's natural, case-sensitive order.
        HashSet<String> hashSet = new HashSet<>();
        hashSet.addAll(folderPaths);
        List<String> sortedPaths = new ArrayList<>(hashSet);

        Collections.sort(sortedPaths);

        for (int cnt = 0; cnt < sortedPaths.size(); cnt++)
        {
            // The display name is the text after the last '/', e.g. "/storage/emulated/0/Movies"
            // gives "Movies".
            String name = sortedPaths.get(cnt).substring(sortedPaths.get(cnt).lastIndexOf("/") + 1);

            StringPair pair = new StringPair(name, sortedPaths.get(cnt));
            folders.add(pair);
        }

        rebuildGrid();

        return v;
    }

    /**
     * commitNow runs each transaction immediately, so detach destroys the view before attach
     * creates it again. The new view queries the media store once more and registers fresh
     * listeners.
     */
    private void reloadFolders() {
        // The media store is read in onCreateView, so the screen's view is built again.
        getFragmentManager().beginTransaction().detach(this).commitNow();
        getFragmentManager().beginTransaction().attach(this).commitNow();
    }

    /**
     * A new layout manager and adapter are made on each call, so the span count stored in
     * PreferenceStore.instance at that moment takes effect.
     */
    public final void rebuildGrid() {
        GridLayoutManager manager = new GridLayoutManager(getActivity(), PreferenceStore.instance.getSpanCount());
        adapter = new FolderAdapter(folders, getActivity());
        folderList.setLayoutManager(manager);
        folderList.setAdapter(adapter);

    }

    /**
     * Rebuilding here shows any span count change made while the screen was away. The key
     * listeners are installed only when a view exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        rebuildGrid();

        if (getView() == null) {
            return;
        }

        // Back on the query field only clears its focus and returns false. The focus listener set
        // in onCreateView then hands focus back to the root view.
        searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    searchView.clearFocus();
                }

                return false;
            }
        });
        // The root view must be focusable in touch mode and hold focus for its key listener to
        // receive Back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key release acts; returning true then consumes Back, so it does not also go
                // on to the rest of the key dispatch.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        // An open search bar is closed first; only a Back press with search closed
                        // leaves the screen.
                        if (searchBar.getVisibility() == View.VISIBLE) {
                            searchBar.setVisibility(View.GONE);
                            titleBar.setVisibility(View.VISIBLE);
                        } else {
                            // popBackStack and commit are both queued, the pops before the add.
                            // ExitFragment is added over this fragment in mainContainer without
                            // being put on the back stack.
                            FragmentTransaction transaction = getFragmentManager()
                                    .beginTransaction();
                            transaction.add(R.id.mainContainer, new ExitFragment(), "BackFragment");
                            popBackStackAll();
                            transaction.commit();
                        }

                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * The loop runs from count down to 0 inclusive, so popBackStack is called count + 1 times;
     * with 2 entries that is three calls. A call on an empty stack pops nothing.
     */
    public final void popBackStackAll() {
        FragmentManager manager = getFragmentManager();
        int count= manager.getBackStackEntryCount();
        for (int i=count;i>=0;i--)
        {
            manager.popBackStack();
        }
    }

    @Override
    public void onClick(View view) {
        // Every handled tap raises the static ClickCounter.count, which the menu entries compare
        // against 2 to decide whether to show the ad.
        switch (view.getId()) {

            case R.id.grid_icon:
                ClickCounter.count++;
                // Any span count other than 1 is treated as grid mode and goes back to 1. The new
                // value is stored before rebuildGrid reads it.
                if (PreferenceStore.instance.getSpanCount() == 1) {
                    PreferenceStore.instance.setSpanCount(3);
                    rebuildGrid();
                    gridIcon.setImageResource(R.drawable.ic_list);
                } else {
                    PreferenceStore.instance.setSpanCount(1);
                    rebuildGrid();
                    gridIcon.setImageResource(R.drawable.ic_grid);
                }
                break;
            case R.id.main_search_icon:
                ClickCounter.count++;
                // setIconified(false) expands the SearchView so that its query field is open as
                // soon as the bar appears.
                searchBar.setVisibility(View.VISIBLE);
                searchView.setActivated(true);
                searchView.setIconified(false);
                titleBar.setVisibility(View.GONE);
                break;
            case R.id.searchCancel:
                ClickCounter.count++;
                // Closing search leaves the query text and the adapter's filter as they are.
                searchBar.setVisibility(View.GONE);
                titleBar.setVisibility(View.VISIBLE);
                break;

            case R.id.menu_icon:
                ClickCounter.count++;
                // A new popup and listener are made on each tap, anchored to the menu icon.
                PopupMenu popupMenu = new PopupMenu(getActivity(), menuIcon);
                popupMenu.getMenuInflater().inflate(R.menu.menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {

                            // Opening the menu and picking an item each add one. Starting from 0,
                            // the first pick reaches 2 and navigates directly. The next one
                            // reaches 4, which is above 2, so a loaded ad is shown and the count
                            // resets to 0. If no ad is loaded, navigation happens at once and the
                            // count is not reset, so later picks try the ad again.
                            case R.id.favourite_menu:
                                ClickCounter.count++;
                                if (ClickCounter.count > 2) {
                                    if (interstitialAd.isLoaded()) {
                                        interstitialAd.show();
                                        ClickCounter.count = 0;
                                    } else {
                                        showFavourites();
                                    }
                                    // The listener replaces any earlier one, so closing the ad
                                    // leads to the latest pick's destination.
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            showFavourites();
                                        }
                                    });
                                    return true;
                                } else {
                                    showFavourites();
                                    return true;
                                }

                            // Same ad gating as favourites, leading to the recently played screen.
                            case R.id.recently_played_menu:
                                ClickCounter.count++;
                                if (ClickCounter.count > 2) {
                                    if (interstitialAd.isLoaded()) {
                                        interstitialAd.show();
                                        ClickCounter.count = 0;
                                    } else {
                                        showRecentlyPlayed();
                                    }
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            showRecentlyPlayed();
                                        }
                                    });
                                    return true;
                                } else {
                                    showRecentlyPlayed();
                                    return true;
                                }
                            // Same ad gating, leading to the equalizer activity.
                            case R.id.equalizer_menu:
                                ClickCounter.count++;
                                if (ClickCounter.count > 2) {
                                    if (interstitialAd.isLoaded()) {
                                        interstitialAd.show();
                                        ClickCounter.count = 0;
                                    } else {
                                        Intent i = new Intent(getActivity(), EqActivity.class);
                                        startActivity(i);
                                    }
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            Intent i = new Intent(getActivity(), EqActivity.class);
                                            startActivity(i);
                                        }
                                    });
                                    return true;
                                } else {
                                    Intent i = new Intent(getActivity(), EqActivity.class);
                                    startActivity(i);
                                    return true;
                                }


                            case R.id.refresh_menu:
                                // Refresh builds the screen again, so the media store is
                                // queried anew.
                                ClickCounter.count++;
                                reloadFolders();
                                return true;


                            // Unknown items are still reported as handled.
                            default:
                                return true;
                        }
                    }
                });

                popupMenu.show();
                break;
            // Loads the stored play history, drops duplicates, keeps the ten newest entries, saves
            // that back and starts the player with the newest video first.
            case R.id.recentPlayedVideoFab:
                ClickCounter.count++;
                ArrayList<RecentVideo> videosList = PreferenceStore.instance.getRecentlyPlayed();

                ArrayList<RecentVideo> recentList = new ArrayList<>();
                ArrayList<RecentVideo> finalList = new ArrayList<>();

                if (videosList != null) {
                    // The stored list has its newest entry last, so reversing it puts the newest
                    // first for the duplicate scan.
                    Collections.reverse(videosList);
                    for (RecentVideo v : videosList) {
                        boolean isExisting = false;
                        for (RecentVideo kept : recentList) {
                            // The stored list is walked newest first, so a video is kept at
                            // its newest occurrence and older duplicates are dropped.
                            if (kept.path.equals(v.path) || kept.equals(v)) {
                                isExisting = true;
                                break;
                            }
                        }

                        if (!isExisting)
                            recentList.add(v);
                    }

                    // recentList holds the last stored entries first, so the ten taken below are
                    // the ten from the end of the stored list.
                    // At most ten entries are kept; ten or fewer are used as they are.
                    if (recentList.size() > 10) {
                        // With 15 unique videos, indexes 0 to 9 are taken, which are the ten
                        // newest.
                        for (int i = 0; i < 10; i++) {
                            finalList.add(recentList.get(i));
                        }
                    } else {
                        finalList = recentList;
                    }

                    // The list is reversed back to stored order before saving, then reversed again
                    // so the player gets newest first. When there are ten or fewer entries,
                    // finalList is the same object as recentList.
                    Collections.reverse(finalList);

                    // Saving here trims the stored history to at most ten entries with no
                    // duplicates.
                    PreferenceStore.instance.setRecentlyPlayed(finalList);
                    Collections.reverse(finalList);
                }

                Bundle bundle = new Bundle();

                // A null history leaves finalList empty, which leads to the toast.
                if (finalList.size() > 0) {
                    bundle.putParcelableArrayList("videoList", finalList);

                    // Every edit below is applied with commit, which writes synchronously, so the
                    // values are stored before startActivity.
                    SharedPreferences.Editor editor = prefs.preferences.edit();
                    editor.putBoolean("audio_status", false);
                    editor.commit();

                    Intent i = new Intent(getActivity(), VPActivity.class);
                    i.putExtras(bundle);
                    prefs.preferences.edit().putString("path", "").commit();
                    // The start state points at the first (newest) video with both positions at
                    // zero. count holds the list length, e.g. 7 for seven videos.
                    prefs.preferences.edit().putString("songPath", finalList.get(0).path).commit();
                    prefs.preferences.edit().putInt("file_pos", 0).commit();
                    prefs.preferences.edit().putInt("cur_pos", 0).commit();
                    prefs.preferences.edit().putInt("count", finalList.size()).commit();
                    SharedPreferences.Editor screenEditor = prefs.preferences.edit();
                    screenEditor.putBoolean("screen", false);
                    screenEditor.commit();

                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), "Sorry! You didn't play any video yet", Toast.LENGTH_SHORT).show();
                }


                break;


            default:
                break;
        }

    }

    public final void requestPermission(String permission, int code) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in this fragment's onRequestPermissionsResult with the same code.
            requestPermissions(new String[]{permission}, code);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1001:
                // An empty result array counts as a denial, just as a refusal does; granting does
                // nothing further.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Do Nothing
                } else {
                    Toast.makeText(getActivity(), "Some Permission needed", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1002:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Do Nothing
                } else {
                    Toast.makeText(getActivity(), "Some Permission needed", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Uses the same order as the Back exit: build the add, queue the back stack pops, then commit;
     * the new fragment is not put on the back stack.
     */
    private void showRecentlyPlayed() {
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.add(R.id.mainContainer, new RecentlyPlayedFragment(), "RecentlyPlayedFragment");
        popBackStackAll();
        transaction.commit();
    }

    /**
     * Favourites are shown by a VideoFragment under the tag "FavouriteFragment", with the same
     * add-then-clear order as showRecentlyPlayed.
     */
    private void showFavourites() {
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.add(R.id.mainContainer, new VideoFragment(), "FavouriteFragment");
        popBackStackAll();
        transaction.commit();
    }
}
