/*
 * Shows the stored favourites in a RecyclerView and drops duplicate entries by video path. The
 * cleaned list is written back to PreferenceStore on each load. The stored span count switches
 * between a one-column list and a two-column grid, and the grid icon toggles it. A search toolbar
 * filters the adapter on submit, and a popup menu opens other screens, first showing an
 * interstitial once the shared ClickCounter.count passes 2. onResume reloads the list and takes
 * focus, so Back first closes search and then opens the folders screen.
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

import app.adapter.VideoAdapter3;
import app.model.ItemWrapper;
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

public class VideoFragment extends Fragment implements View.OnClickListener {

    public RecyclerView recyclerView;
    public VideoAdapter3 adapter;
    public SwipeRefreshLayout swipeRefresh;
    public SearchView searchView;
    public ImageView menuIcon, searchIcon;
    public LinearLayout searchCancel, searchToolbar,defaultToolbar;
    public ImageView gridIcon;

    //ads
    public InterstitialAd interstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite, container, false);


        swipeRefresh = view.findViewById(R.id.swipeReferesh);
        recyclerView = view.findViewById(R.id.video_RecyclerView);
        searchView = view.findViewById(R.id.search);
        menuIcon = view.findViewById(R.id.menu_icon);
        searchIcon = view.findViewById(R.id.videos_search_icon);
        searchCancel = view.findViewById(R.id.searchCancel);
        searchToolbar = view.findViewById(R.id.SearchVideosToolBar);
        defaultToolbar = view.findViewById(R.id.withoutSearchVideosToolBar);

        gridIcon = view.findViewById(R.id.grid_icon);

        //ads
        interstitialAd = new InterstitialAd(getActivity());
        // Loading starts once per created view. If the ad is not ready when the threshold is
        // reached, the menu navigates without it.
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // recyclerView must be found first. onResume also calls loadVideos, so the list is built
        // twice on first display.
        loadVideos();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshVideos();
                swipeRefresh.setRefreshing(false);
            }
        });

        // The icon shows the mode a tap switches to: the grid icon in list mode (span 1), the list
        // icon otherwise.
        if(PreferenceStore.instance.getSpanCount() == 1){
            gridIcon.setImageResource(R.drawable.ic_grid);
        }else{
            gridIcon.setImageResource(R.drawable.ic_list);
        }

        gridIcon.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        searchCancel.setOnClickListener(this);

        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>Search Video</font>"));
        // When the query field lets go of focus, the screen takes it back, so that its Back
        // handling gets the next key.
        searchView.setOnQueryTextFocusChangeListener((queryField, hasFocus) -> {
            if (!hasFocus) getView().requestFocus();
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering runs only on submit, since onQueryTextChange does nothing. Returning
                // false leaves the SearchView's own submit handling in place.
                adapter.filter.filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });

        return view;
    }

    /**
     * Builds a new layout manager and a new adapter on each call, so any filter applied to the
     * previous adapter is dropped.
     */
    public final void loadVideos() {

        GridLayoutManager layoutManager;

        // A stored span of 3, set by the grid toggle, is shown as 2 columns. Any other value
        // becomes the column count, so 1 gives the list.
        if(PreferenceStore.instance.getSpanCount() == 3){
            layoutManager = new GridLayoutManager(getActivity(),2);
        }else{
            layoutManager = new GridLayoutManager(getActivity(),PreferenceStore.instance.getSpanCount());
        }

        ArrayList<ItemWrapper> sourceList = PreferenceStore.instance.getFavourites();

            ArrayList<ItemWrapper> filteredList = new ArrayList<ItemWrapper>();


                // Keeps the first entry for each path and also skips entries equal to one already
                // kept. Each item is checked against the whole kept list. Example: [A at /a, B at
                // /b, C at /a] keeps [A, B].
                if(sourceList!=null) {
                    for (ItemWrapper iw : sourceList) {
                        boolean exists = false;
                        for (ItemWrapper uniqueItem : filteredList) {
                            if (uniqueItem.video.path.equals(iw.video.path) || uniqueItem.equals(iw)) {
                                exists = true;

                                break;
                            }

                        }
                        if (!exists) {
                            filteredList.add(iw);
                        }
                    }
                }

             // setFavourites gets the deduplicated list, or an empty one when getFavourites
             // returned null.
             PreferenceStore.instance.setFavourites(filteredList);

        adapter = new VideoAdapter3(filteredList, getActivity(), "", "mActivity");
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    private void refreshVideos() {
        loadVideos();
    }

    @Override
    public void onClick(View v) {
        // Every branch raises the static ClickCounter.count. The menu's ad check reads it, so
        // search, cancel, grid and menu taps all count toward the next interstitial.
        switch (v.getId()) {

            case R.id.videos_search_icon:
                ClickCounter.count++;
                searchToolbar.setVisibility(View.VISIBLE);
                searchView.setActivated(true);
                searchView.setIconified(false);
                defaultToolbar.setVisibility(View.GONE);
                break;

            case R.id.searchCancel:
                ClickCounter.count++;
                // Hiding the search toolbar leaves any applied filter in place until loadVideos
                // builds a new adapter.
                searchToolbar.setVisibility(View.GONE);
                defaultToolbar.setVisibility(View.VISIBLE);
                break;

            case R.id.grid_icon:
                ClickCounter.count++;

                // Toggles between span 1 and span 3, and any value other than 1 becomes 1.
                // setSpanCount must come before loadVideos, which reads the span to pick the
                // column count.
                if(PreferenceStore.instance.getSpanCount() == 1){
                    PreferenceStore.instance.setSpanCount(3);
                    loadVideos();
                    gridIcon.setImageResource(R.drawable.ic_list);
                }else{
                    PreferenceStore.instance.setSpanCount(1);
                    loadVideos();
                    gridIcon.setImageResource(R.drawable.ic_grid);
                }

                break;

            case R.id.menu_icon:
                ClickCounter.count++;
                PopupMenu popupMenu = new PopupMenu(getActivity(), menuIcon);
                popupMenu.getMenuInflater().inflate(R.menu.menu, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId())
                        {

                            // The item pick raises the counter again, so opening the menu and
                            // choosing an item adds 2. Trace from 0: the menu tap makes 1, the
                            // pick makes 2, and no ad shows. On the next menu tap it becomes 3,
                            // the pick makes 4, and the ad shows if loaded, resetting the counter
                            // to 0.
                            case R.id.recently_played_menu:
                                ClickCounter.count++;
                                if(ClickCounter.count>2) {
                                    // With a loaded ad, navigation waits for onAdClosed. Without
                                    // one, the screen opens at once and the counter stays above 2,
                                    // so the next pick tries again.
                                    if (interstitialAd.isLoaded())
                                    {
                                        interstitialAd.show();
                                        ClickCounter.count = 0;

                                    } else {
                                        showRecentlyPlayed(); // show the recently played fragment
                                    }

                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            showRecentlyPlayed();
                                        }
                                    });
                                }
                                else
                                    showRecentlyPlayed();

                                return true;

                            // Same ad-then-navigate steps, opening a new favourites screen.
                            case R.id.favourite_menu:
                                ClickCounter.count++;
                                if(ClickCounter.count > 2)
                                {
                                    if(interstitialAd.isLoaded())
                                    {
                                        interstitialAd.show();
                                        ClickCounter.count = 0;
                                    }else
                                        showFavourites();

                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            showFavourites();
                                        }
                                    });
                                }
                                else
                                    showFavourites();

                                return true;

                            // Same steps, but the destination is EqActivity, started as an
                            // activity.
                            case R.id.equalizer_menu:
                                ClickCounter.count++;
                                if(ClickCounter.count>2)
                                {
                                    if (interstitialAd.isLoaded())
                                    {
                                        interstitialAd.show();
                                        ClickCounter.count = 0;
                                    }
                                    else
                                    {
                                        Intent intent = new Intent(getActivity(), EqActivity.class);
                                        startActivity(intent);
                                    }

                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            Intent intent = new Intent(VideoFragment.this.getActivity(), EqActivity.class);
                                            VideoFragment.this.startActivity(intent);
                                        }
                                    });
                                    return true;
                                }
                                else
                                {
                                    Intent intent = new Intent(getActivity(), EqActivity.class);
                                    startActivity(intent);
                                    return true;
                                }

                            // Reloads with no ad check, though the tap still counts.
                            case R.id.refresh_menu:
                                ClickCounter.count++;
                                refreshVideos();
                                return true;
                        }

                        return true;
                    }
                });
                popupMenu.show();
                break;

        }
    }

    /**
     * Adds the fragment over whatever is in mainContainer, without putting the transaction on the
     * back stack. popBackStackAll queues its pops before commit, so they run ahead of this add.
     */
    private void showRecentlyPlayed() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.mainContainer, new RecentlyPlayedFragment(), "RecentlyPlayedFragment");
        popBackStackAll();
        transaction.commit();
    }

    private void showFavourites() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Adds a fresh VideoFragment tagged FavouriteFragment on top of the current one, after
        // clearing the back stack the same way.
        transaction.add(R.id.mainContainer, new VideoFragment(), "FavouriteFragment");
        popBackStackAll();
        transaction.commit();
    }

    public final void popBackStackAll() {
        FragmentManager fm = getFragmentManager();
        // Example: with 2 entries, i runs 2, 1, 0, which gives 3 calls.
        int stackCount = fm.getBackStackEntryCount();
        // Counts from stackCount down to 0 inclusive, so popBackStack() is called one more time
        // than there are entries. Each call pops one entry if there is one.
        for (int i = stackCount; i >= 0; i--) {
            fm.popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so favourites changed on other screens show on return.
        loadVideos();
        View view = getView();
        if (view == null) {
            return;
        }
        // The root view must be focusable in touch mode and hold focus, or its key listener
        // receives no keys.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts only on the key-up of Back. With search open, it closes search. Otherwise
                // it clears the back stack and adds FoldersFragment. Both paths return true,
                // marking the event as handled.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    if (searchToolbar.getVisibility() == View.VISIBLE) {
                        searchToolbar.setVisibility(View.GONE);
                        defaultToolbar.setVisibility(View.VISIBLE);
                        return true;
                    } else {
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.add(R.id.mainContainer, new FoldersFragment(), "FoldersFragment");
                        popBackStackAll();
                        transaction.commit();
                        return true;

                    }

                }
                return false;
            }
        });
    }
}
