/*
 * Shows the recently played videos kept in the shared preference store as a list or grid, with a
 * search bar, a layout toggle and a popup menu for moving to other screens. onCreateView binds the
 * views, starts loading an interstitial ad and calls loadRecentVideos. That method removes
 * duplicates, keeps at most ten entries, writes them back and hands them to a new VideoAdapter.
 * Back, caught by the root view's key listener set in onResume, first closes the search toolbar
 * and then opens the folders screen. Every click raises the shared ClickCounter, which decides
 * when the ad appears before a menu choice opens its screen.
 */
package app.player.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.VideoAdapter;
import app.model.RecentVideo;
import app.prefs.ClickCounter;
import app.prefs.PreferenceStore;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.zenlavex.toolbox.Activities.EqActivity;
import com.zenlavex.toolbox.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The fragment is itself the click listener, so the toolbar views share one onClick that branches
 * on the view id.
 */
public class RecentlyPlayedFragment extends Fragment implements View.OnClickListener {

    public RecyclerView recyclerView;
    public ImageView menuIcon, searchIcon, gridIcon;
    public LinearLayout searchCancel, searchToolbar, withoutSearchToolbar;
    public SwipeRefreshLayout swipeRefresh;
    public SearchView searchView;
    /**
     * Replaced on every loadRecentVideos call; the query listener reads this field when a query is
     * submitted, so it filters whichever adapter was built last.
     */
    public VideoAdapter adapter;
    /**
     * Built and loaded once per view creation; its listener is replaced each time a counted menu
     * choice goes through the ad path.
     */
    public InterstitialAd interstitialManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_recently_played, container, false);
        recyclerView = v.findViewById(R.id.video_RecyclerView);
        swipeRefresh = v.findViewById(R.id.swipeReferesh);
        menuIcon = v.findViewById(R.id.menu_icon);
        searchIcon = v.findViewById(R.id.videos_search_icon);
        searchCancel = v.findViewById(R.id.searchCancel);
        searchToolbar = v.findViewById(R.id.SearchVideosToolBar);
        withoutSearchToolbar = v.findViewById(R.id.withoutSearchVideosToolBar);
        gridIcon = v.findViewById(R.id.grid_icon);
        searchView = v.findViewById(R.id.search);

        // Loading starts here so the ad may be ready by the time the counter passes its threshold.
        interstitialManager = new InterstitialAd(getActivity());
        interstitialManager.setAdUnitId(getResources().getString(R.string.interstitial_id));
        interstitialManager.loadAd(new AdRequest.Builder().build());

        //Refresh On Swipe Down
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
                // refresh runs to completion on this thread, so the spinner can be stopped right
                // after it returns.
                swipeRefresh.setRefreshing(false);
            }
        });

        // A span count of 1 is the list layout; the icon shows the layout that a tap on it
        // switches to.
        if (PreferenceStore.instance.getSpanCount() == 1) {
            gridIcon.setImageResource(R.drawable.ic_grid);
        } else {
            gridIcon.setImageResource(R.drawable.ic_list);
        }

        //OnClickListener Of All Views
        gridIcon.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        searchCancel.setOnClickListener(this);


        //Configuration Of SearchView
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + "Search Video" + "</font>"));
        // When the query field lets go of focus, the screen takes it back, so that its Back
        // handling gets the next key.
        searchView.setOnQueryTextFocusChangeListener((queryField, hasFocus) -> {
            if (!hasFocus) getView().requestFocus();
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering happens only on submit; returning false leaves the SearchView's own
                // submit handling in place.
                adapter.filter.filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not filter; the list changes only when a query is submitted.
                return false;
            }
        });

        //Method To Load Recent Videos
        loadRecentVideos();

        return v;
    }

    //Method To Load Recent Videos
    public final void loadRecentVideos() {

        GridLayoutManager gridLayoutManager;

        // A stored span of 3 is drawn as two columns, and any other value is used directly as the
        // column count, so the grid toggle's 3 gives 2 columns and 1 gives a single column.
        if (PreferenceStore.instance.getSpanCount() == 3) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        } else {
            gridLayoutManager = new GridLayoutManager(getActivity(), PreferenceStore.instance.getSpanCount());
        }

        // Getting Stored Recent Videos And Creating Empty ArrayList
        ArrayList<RecentVideo> recentVideos = PreferenceStore.instance.getRecentlyPlayed();
        // Collects unique entries in the order the loop visits them, which is the reverse of the
        // stored order.
        ArrayList<RecentVideo> newRecentVideos = new ArrayList<RecentVideo>();
        // When nothing is stored, the screen gets an empty list, so search still has an adapter.
        if (recentVideos == null) recentVideos = new ArrayList<>();
        if(recentVideos!=null) {

            // Filling New ArrayList While Removing All The Duplicate Values
            Collections.reverse(recentVideos);
            // Since the stored list was reversed just above, this loop walks from the stored
            // list's last element to its first.
            for (RecentVideo video : recentVideos) {
                boolean isDuplicate = false;
                // Each video is compared with every entry kept so far, so the work grows with the
                // product of the two list sizes.
                for (RecentVideo element : newRecentVideos) {
                    // A video counts as already present when its path matches or it equals an
                    // element already kept; the list is walked newest first, so the newest wins.
                    if (element.path.equals(video.path) || element.equals(video)) {
                        isDuplicate = true;
                        break;
                    }
                }

                if (!isDuplicate) {
                    newRecentVideos.add(video);
                }
            }

            // It Will Provide Only The Last 10 Elements Of Recent Videos

            ArrayList<RecentVideo> last10Videos = new ArrayList<>();
            // The most recently added entries come first, so taking the first ten keeps the
            // newest ten. With 14 unique entries, stored indices 4 to 13 survive.

            if(newRecentVideos.size() > 10) {
                for (int i = 0; i < 10; i++) {
                    last10Videos.add(newRecentVideos.get(i));
                }
            }else{
                // With ten or fewer entries the same list object is reused, so the reversals below
                // act on newRecentVideos directly.
                last10Videos = newRecentVideos;
            }

            // Saving Recently Played Videos Again In Correct Order This Time
            Collections.reverse(last10Videos);
            // The list is saved in the reverse of display order, matching how it was read, so the
            // next load's reversal again puts the newest first; shown as C, B, A it is stored as
            // A, B, C.
            PreferenceStore.instance.setRecentlyPlayed(last10Videos);

            // Load Recent Videos To RecyclerView
            Collections.reverse(last10Videos);
            // The second reversal restores newest-first order for display.
            adapter = new VideoAdapter(getActivity(), last10Videos, "", "mActivity");
            recyclerView.setHasFixedSize(true);
            // A fresh layout manager is set on every load, so a changed span count takes effect on
            // the next call.
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returns early when the view does not exist yet, since the focus and key setup below
        // needs it.
        if (getView() == null) {
            return;
        }

        // Focusable in touch mode lets the root view hold focus on a touch screen, which it needs
        // to receive the Back key event.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of Back is handled, so one press acts once.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    // The first Back closes an open search toolbar; a Back while it is hidden
                    // opens the folders screen.
                    if (searchToolbar.getVisibility() == View.VISIBLE) {
                        searchToolbar.setVisibility(View.GONE);
                        withoutSearchToolbar.setVisibility(View.VISIBLE);

                    } else {
                            showFolders();
                    }
                    // Returning true consumes the release so no other handler acts on it.
                    return true;
                }

                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.videos_search_icon:
                // Toolbar taps count toward the ad threshold as well as menu choices.
                ClickCounter.count++;
                searchToolbar.setVisibility(View.VISIBLE);
                searchView.setActivated(true);
                // Expanding the SearchView here opens its query field as soon as the search
                // toolbar becomes visible.
                searchView.setIconified(false);
                withoutSearchToolbar.setVisibility(View.GONE);
                break;

            case R.id.searchCancel:
                ClickCounter.count++;
                searchToolbar.setVisibility(View.GONE);
                withoutSearchToolbar.setVisibility(View.VISIBLE);
                break;

            case R.id.menu_icon:
                ClickCounter.count++;
                PopupMenu popupMenu = new PopupMenu(getActivity(), menuIcon);
                popupMenu.getMenuInflater().inflate(R.menu.menu, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Set per case and installed on the ad so that closing the ad opens the
                        // chosen screen.
                        AdListener adCallback=null;
                        switch (item.getItemId()) {


                            case R.id.equalizer_menu:
                                ClickCounter.count++;
                                // Example: from 0, tapping the menu makes 1 and choosing equalizer
                                // makes 2, which opens it directly. The next round makes 3 then 4;
                                // if the ad is loaded it shows, the counter resets to 0 and the
                                // equalizer opens when the ad closes. If the ad is not loaded, the
                                // equalizer opens at once and the counter keeps its value.
                                if (ClickCounter.count > 2) {
                                    if (interstitialManager.isLoaded()) {
                                        interstitialManager.show();
                                        ClickCounter.count = 0;
                                    } else {
                                        callEqualizer();
                                    }

                                    adCallback = new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            callEqualizer();
                                        }
                                    };
                                    interstitialManager.setAdListener(adCallback);
                                } else {
                                    callEqualizer();
                                }
                                break;

                            // The same counter rule as the equalizer choice, ending in a
                            // VideoFragment tagged as the favourites screen.
                            case R.id.favourite_menu:
                               ClickCounter.count++;
                                if (ClickCounter.count > 2) {
                                    if (interstitialManager.isLoaded()) {
                                        interstitialManager.show();
                                        ClickCounter.count = 0;
                                    } else {
                                        showFavourites();
                                    }

                                    adCallback = new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            showFavourites();
                                        }
                                    };
                                    interstitialManager.setAdListener(adCallback);
                                } else {
                                    showFavourites();
                                }
                                break;

                            // The same counter rule again, ending in a new instance of this
                            // fragment.
                            case R.id.recently_played_menu:
                               ClickCounter.count++;
                                if (ClickCounter.count > 2) {
                                    if (interstitialManager.isLoaded()) {
                                        interstitialManager.show();
                                        ClickCounter.count = 0;
                                    } else {
                                        showRecentlyPlayed();
                                    }

                                    adCallback = new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            showRecentlyPlayed();
                                        }
                                    };
                                    interstitialManager.setAdListener(adCallback);
                                } else {
                                    showRecentlyPlayed();
                                }
                                break;

                            // Refresh skips the ad check and only reloads the list.
                            case R.id.refresh_menu:
                                ClickCounter.count++;
                                refresh();
                                break;
                        }
                        // Every item click is reported as handled, including ids no case matches.
                        return true;
                    }
                });

                popupMenu.show();
                break;

            case R.id.grid_icon:
                ClickCounter.count++;
                // Toggles the stored span between 1 and 3, reloads the list with the new layout
                // and swaps the icon to the other choice.
                if (PreferenceStore.instance.getSpanCount() == 1) {
                    PreferenceStore.instance.setSpanCount(3);
                    loadRecentVideos();
                    gridIcon.setImageResource(R.drawable.ic_list);
                } else {
                    PreferenceStore.instance.setSpanCount(1);
                    loadRecentVideos();
                    gridIcon.setImageResource(R.drawable.ic_grid);
                }

                break;

        }
    }

    private void callEqualizer()
    {
        // Starts EqActivity on top of the current activity; this fragment stays beneath it.
        Intent intent = new Intent(getActivity(), EqActivity.class);
        startActivity(intent);
    }

    //Method To Open Favourite Fragment
    private void showFavourites() {
        // The new fragment is added over whatever the container holds, and this transaction is not
        // put on the back stack.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.mainContainer, new VideoFragment(), "FavouriteFragment");
        // The back stack pops are queued before the commit, so they run ahead of the add.
        clearBackStack();
        fragmentTransaction.commit();
    }

    //Method To Open Recently Played Fragment
    private void showRecentlyPlayed() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.mainContainer, new RecentlyPlayedFragment(), "RecentlyPlayedFragment");
        clearBackStack();
        fragmentTransaction.commit();
    }

    //Method To Open Folder Fragment
    private void showFolders() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.mainContainer, new FoldersFragment(), "FoldersFragment");
        clearBackStack();
        fragmentTransaction.commit();
    }

    //Method To Clear Back Stack
    public final void clearBackStack() {
        FragmentManager manager = getFragmentManager();

        int size = manager.getBackStackEntryCount();
        // Counting down from size to zero calls popBackStack size plus one times, and each call
        // queues removal of the top entry; with three entries it is called four times.
        for (int i = size; i >= 0; i--) {
            manager.popBackStack();
        }
    }

    //Method To Refresh The Fragment
    void refresh() {
        // Used by both the swipe gesture and the menu's refresh choice, and it rebuilds the list
        // from the store each time.
        loadRecentVideos();
    }
}
