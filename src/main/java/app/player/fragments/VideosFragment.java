/*
 * Shows the videos that sit directly in one folder as a one-column list or a two-column grid, with
 * search, pull-to-refresh and a popup menu. onCreateView reads the folder from the arguments,
 * fills videos from a MediaStore query through search, and setupRecyclerView wraps that list in a
 * fresh InnerVideoAdapter whenever the layout or the data changes. The floating button rebuilds
 * the recently played list kept in PreferenceStore, writes playback state to shared preferences
 * and starts VPActivity. Buttons and menu entries bump the static ClickCounter.count, which
 * decides when an interstitial ad comes before a screen opens. Back and the menu screens swap in
 * another fragment after clearing the back stack.
 */
package app.player.fragments;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.adapter.InnerVideoAdapter;
import app.model.RecentVideo;
import app.prefs.ClickCounter;
import app.prefs.PreferenceStore;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenlavex.toolbox.Activities.EqActivity;
import com.zenlavex.toolbox.Activities.VPActivity;
import com.zenlavex.toolbox.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * All buttons share one click handler, onClick, which tells them apart by view id.
 */
public class VideosFragment extends Fragment implements View.OnClickListener{

    public FloatingActionButton recentPlayedFab;
    public InterstitialAd interstitialAd;
    public ImageView menuIcon;
    public SearchView searchView;
    /**
     * Holds the videos of the current folder, filled by search in cursor order and emptied by
     * reloadVideos before each new scan.
     */
    public ArrayList<RecentVideo> videos;
    public String folderName, folderPath;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView videoRecycler;
    public ImageView searchIcon,gridIcon;
    public LinearLayout searchCancelButton,searchBar,defaultToolbar;
    public PreferenceStore prefs;
    /**
     * Replaced by a new adapter on every setupRecyclerView call, so code that uses it must read
     * the field at that moment rather than keep an old reference.
     */
    public InnerVideoAdapter videoAdapter;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume as well as from onCreateView, so a span count changed on another
        // screen takes effect on return.
        setupRecyclerView();
        if (getView() == null) {
            return;
        }
        // The root view must be focusable and hold focus, or the key listener below never receives
        // Back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each Back press once; returning true consumes
                // it, so the activity's own Back handling does not also run.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back first closes an open search bar and only leaves the screen when the
                    // default toolbar is already showing.
                    if(searchBar.getVisibility() == View.VISIBLE){
                        searchBar.setVisibility(View.GONE);
                        defaultToolbar.setVisibility(View.VISIBLE);
                    }else{
                        // The transaction is begun before the back stack is cleared and committed
                        // after, so the pops are queued ahead of adding FoldersFragment.
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.add(R.id.mainContainer, new FoldersFragment(), "FoldersFragment");
                        clearBackStack();
                        transaction.commit();

                    }
                    return true;
                }
                return false;
            }
        });
    }

    public final void clearBackStack() {
        FragmentManager fragmentManager = getFragmentManager();
        // The loop runs one time more than there are entries: with 2 entries it runs for i = 2, 1,
        // 0, so popBackStack is queued three times.
        for (int i = fragmentManager.getBackStackEntryCount(); i >= 0; i--) {
            fragmentManager.popBackStack();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container , false);
        // Requires the arguments bundle; the two-argument constructor is what puts both keys
        // there.
        folderPath = getArguments().getString("folderPath");
        folderName = getArguments().getString("folderName");

        prefs = PreferenceStore.getInstance(getActivity());
        recentPlayedFab = view.findViewById(R.id.recentPlayedVideoFab);
        refreshLayout = view.findViewById(R.id.swipeReferesh);
        menuIcon = view.findViewById(R.id.menu_icon);
        searchIcon = view.findViewById(R.id.videos_search_icon);
        searchCancelButton = view.findViewById(R.id.searchCancel);
        searchBar = view.findViewById(R.id.SearchVideosToolBar);
        defaultToolbar = view.findViewById(R.id.withoutSearchVideosToolBar);
        gridIcon = view.findViewById(R.id.grid_icon);
        searchView = view.findViewById(R.id.search);

        //init interstitial ad
        interstitialAd = new InterstitialAd(getActivity());
        // The ad starts loading as the view is built, so it may be ready by the time the click
        // counter reaches its threshold.
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        recentPlayedFab.setOnClickListener(this);
        gridIcon.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        searchCancelButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs on the main thread and finishes before the spinner is switched
                // off.
                reloadVideos(VideosFragment.this);
                refreshLayout.setRefreshing(false);
            }
        });

        // The icon shows the layout the next tap switches to: a span count of 1 means the list is
        // showing, so the grid icon is shown.
        if (PreferenceStore.instance.getSpanCount() == 1){
            gridIcon.setImageResource(R.drawable.ic_grid);
        }else {
            gridIcon.setImageResource(R.drawable.ic_list);
        }


        // The hint is given as HTML so it is drawn in white.
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>Search Video</font>"));
        // When the query field lets go of focus, the screen takes it back, so that its Back
        // handling gets the next key.
        searchView.setOnQueryTextFocusChangeListener((queryField, hasFocus) -> {
            if (!hasFocus) getView().requestFocus();
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Reads the adapter field on each keystroke, so the filter always reaches the
                // adapter currently attached to the list.
                videoAdapter.filter.filter(s);
                return false;
            }
        });
        videoRecycler = view.findViewById(R.id.video_RecyclerView);
        TextView textView = view.findViewById(R.id.name);
        textView.setText(folderName);
        videos = new ArrayList<>();
        search(folderPath);
        setupRecyclerView();
        return view;
    }


    @Override
    public void onClick(View v) {

        Intent videoPlayerIntent;
        Bundle bundle;
        switch (v.getId()){

            case R.id.recentPlayedVideoFab:
                ClickCounter.count++;
                // The stored list is taken to be oldest first; the steps below dedupe and trim it
                // before it is written back.
                ArrayList<RecentVideo> videoList = PreferenceStore.instance.getRecentlyPlayed();
                ArrayList<RecentVideo> videosNew = new ArrayList<>();
                if (videoList != null) {
                    // Removes duplicates by path or equality, walking the stored list newest
                    // first, so each video keeps its newest occurrence.
                    Collections.reverse(videoList);
                    for (RecentVideo video : videoList) {
                        boolean exists = false;
                        for (RecentVideo kept : videosNew) {
                            if (kept.path.equals(video.path) || kept.equals(video)) {
                                exists = true;
                            }
                        }
                        if (!exists) {
                            videosNew.add(video);
                        }
                    }
                    // Keep the first 10, reverse back: this keeps the 10 newest entries, assuming
                    // the list is stored oldest first. With 15 unique entries, entries 6 to 15
                    // survive in their original order.
                    if (videosNew.size() > 10) {
                        ArrayList<RecentVideo> finalList = new ArrayList<>();
                        for(int i = 0 ; i < 10; i++){
                            finalList.add(videosNew.get(i));
                        }
                        videosNew = finalList;
                    }
                    // Written back oldest first, then turned round again so the bundle and
                    // songPath start with the newest video. Example: stored [A, B, A, C] reverses
                    // to [C, A, B, A], dedupes to [C, A, B], is stored as [B, A, C] and played
                    // from C.
                    Collections.reverse(videosNew);
                    PreferenceStore.instance.setRecentlyPlayed(videosNew);
                    Collections.reverse(videosNew);
                }
                bundle  =  new Bundle();
                // With nothing played yet the toast is shown and the break skips starting the
                // player.
                if(videosNew.size()>0) {
                    bundle.putParcelableArrayList("videoList", videosNew);
                }

                else {
                    Toast.makeText(getActivity(),"Sorry! You didn't play any video yet",Toast.LENGTH_SHORT).show();
                    break;
                }
                // commit writes synchronously, so every value below is saved before VPActivity is
                // started and reads them.
                SharedPreferences.Editor audioEditor = prefs.preferences.edit();
                audioEditor.putBoolean("audio_status", false);
                audioEditor.commit();
                videoPlayerIntent = new Intent(getActivity(), VPActivity.class);
                videoPlayerIntent.putExtras(bundle);
                prefs.preferences.edit().putString("path","").commit();
                // The player is told to start at the first entry, the newest video, with count set
                // to the list size.
                prefs.preferences.edit().putString("songPath",videosNew.get(0).path).commit();
                prefs.preferences.edit().putInt("file_pos",0).commit();
                prefs.preferences.edit().putInt("cur_pos",0).commit();
                prefs.preferences.edit().putInt("count",videosNew.size()).commit();
                SharedPreferences.Editor screenEditor = prefs.preferences.edit();
                screenEditor.putBoolean("screen", false);
                screenEditor.commit();
                startActivity(videoPlayerIntent);

                break;
            case R.id.menu_icon:
                ClickCounter.count++;
                // Opening the menu counts as a click too, so one menu choice raises the counter by
                // two.
                PopupMenu popup = new PopupMenu(getActivity(),menuIcon);
                popup.getMenuInflater().inflate(R.menu.menu,popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()){

                            case R.id.refresh_menu:
                                ClickCounter.count++;
                                reloadVideos(VideosFragment.this);
                                return true;
                            case R.id.recently_played_menu:
                                ClickCounter.count++;
                                // Example: starting from 0, tapping the menu gives 1 and Recently
                                // played gives 2, which opens the screen directly; the next menu
                                // tap gives 3 and the choice 4, so a loaded ad is shown and the
                                // counter returns to 0.
                                if(ClickCounter.count > 2) {
                                    if(interstitialAd.isLoaded())  {
                                        interstitialAd.show();
                                        ClickCounter.count =0;

                                    }
                                    else openRecentlyPlayed(VideosFragment.this);
                                    // The listener set here decides what opens when the shown ad
                                    // is closed.
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            openRecentlyPlayed(VideosFragment.this);
                                        }
                                    });

                                    return true;}
                                openRecentlyPlayed(VideosFragment.this);
                                return true;
                            case R.id.favourite_menu:
                                ClickCounter.count++;
                                if(ClickCounter.count > 2) {
                                    if(interstitialAd.isLoaded())  {
                                        interstitialAd.show();
                                        ClickCounter.count =0;
                                    }
                                    else openFavourites(VideosFragment.this);
                                    // Same ad rule as Recently played, with the favourites screen
                                    // opened after the ad closes.
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            openFavourites(VideosFragment.this);
                                        }
                                    });
                                    return true;}
                                openFavourites(VideosFragment.this);
                                return true;
                            case R.id.equalizer_menu:
                                ClickCounter.count++;
                                // Same ad rule, with EqActivity started directly or after the ad
                                // closes.
                                if(ClickCounter.count > 2) {
                                    if(interstitialAd.isLoaded())  {
                                        interstitialAd.show();
                                        ClickCounter.count =0;
                                    }
                                    else {
                                        Intent i = new Intent(getActivity(), EqActivity.class);
                                        startActivity(i);
                                    }
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            Intent i = new Intent(VideosFragment.this.getActivity(), EqActivity.class);
                                            VideosFragment.this.startActivity(i);
                                        }
                                    });
                                    return true;}
                                Intent i = new Intent(getActivity(), EqActivity.class);
                                startActivity(i);
                                return true;

                        }
                        return true;
                    }
                });
                popup.show();
                break;
            case R.id.searchCancel:
                ClickCounter.count++;
                searchBar.setVisibility(View.GONE);
                defaultToolbar.setVisibility(View.VISIBLE);
                break;
            case R.id.videos_search_icon:
                ClickCounter.count++;
                searchBar.setVisibility(View.VISIBLE);
                searchView.setActivated(true);

                // Expanding the SearchView opens its query field at once instead of waiting for a
                // second tap.
                searchView.setIconified(false);
                defaultToolbar.setVisibility(View.GONE);
                break;
            case R.id.grid_icon:
                ClickCounter.count++;
                // Span count 1 goes to 3 and anything else goes back to 1; setupRecyclerView turns
                // 3 into two columns.
                if (PreferenceStore.instance.getSpanCount() == 1){
                    PreferenceStore.instance.setSpanCount(3);
                    setupRecyclerView();
                    gridIcon.setImageResource(R.drawable.ic_list);
                }else {
                    PreferenceStore.instance.setSpanCount(1);
                    setupRecyclerView();
                    gridIcon.setImageResource(R.drawable.ic_grid);
                }
                break;
        }
    }

    public static void openFavourites(VideosFragment fragment) {
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        // VideoFragment is added under the tag "FavouriteFragment" on the cleared stack, the same
        // pattern as openRecentlyPlayed.
        transaction.add(R.id.mainContainer, new VideoFragment(), "FavouriteFragment");
        fragment.clearBackStack();
        transaction.commit();
    }

    public static void openRecentlyPlayed(VideosFragment fragment) {
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.add(R.id.mainContainer, new RecentlyPlayedFragment(), "RecentlyPlayedFragment");
        fragment.clearBackStack();
        transaction.commit();
    }

    /** The system recreates the screen through this one; onCreateView reads the folder back. */
    public VideosFragment() {
    }

    /**
     * Folder path and name are set through this constructor and kept in the arguments, so a
     * fragment recreated by the system through the no-argument path has them too.
     */
    public VideosFragment(String folderPath, String folderName){
        // The fields are set here as well, but onCreateView overwrites them from the arguments.
        this.folderPath = folderPath;
        this.folderName = folderName;
        Bundle arguments = new Bundle();
        arguments.putString("folderPath", folderPath);
        arguments.putString("folderName", folderName);
        setArguments(arguments);
    }

    //Read the folder's videos again and rebuild the list with the current layout
    public static void reloadVideos(VideosFragment fragment){
        // Without clearing, the new scan would append every video a second time; the index j in
        // search also restarts at 0.
        fragment.videos.clear();
        fragment.search(fragment.folderPath);
        fragment.setupRecyclerView();

    }

    public final void setupRecyclerView(){
        GridLayoutManager layoutManager;
        // A stored span count of 3 is shown as two columns; any other value is used as the column
        // count, so 1 gives a single-column list.
        if (PreferenceStore.instance.getSpanCount() == 3) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), PreferenceStore.instance.getSpanCount());
        }


        // A new adapter on each call picks up the current list and resets any filter typed into
        // the search bar.
        videoAdapter = new InnerVideoAdapter(getActivity(), this.videos, folderPath,"activity");
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // layout pass on item changes.
        videoRecycler.setHasFixedSize(true);
        videoRecycler.setLayoutManager(layoutManager);
        videoRecycler.setAdapter(videoAdapter);
    }

    private void search(String folder){

        try {

            String[] projection = {MediaStore.Video.Media._ID,MediaStore.Video.Media.DATA
                    ,MediaStore.Video.Media.TITLE,MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION};
            ContentResolver cr = getActivity().getContentResolver();
            // No selection is passed, so every video on external storage is read and the folder
            // test is done in Java below.
            Cursor cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,projection,
                    null,null,null);
            String name,path,duration;
            // Numbers only the videos that pass the folder test, giving them 0, 1, 2 in cursor
            // order.
            int j = 0;
            if(cur!=null)
            {

                // An empty result leaves the list empty but still closes the cursor.
                if(cur.moveToFirst())
                {

                    int nameCol = cur.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
                    int durationCol = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                    int pathCol = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    do
                    {
                        name = cur.getString(nameCol);
                        path = cur.getString(pathCol);
                        duration = ClickCounter.formatDuration(cur.getLong(durationCol));
                        // Only videos whose file lies directly in the chosen folder.
                        if(folder.equals(new File(path).getParent())) {
                            RecentVideo videoModel = new RecentVideo(j, name, path,duration);
                            this.videos.add(videoModel);
                            j++;
                        }
                    }while(cur.moveToNext());

                }

                cur.close();
            }

        } catch (Exception e)
        {
            // Any failure stops the scan and is only logged, so the list keeps the videos added
            // before it.
            e.printStackTrace();
        }
    }
}
