/*
 * Binds a list of video records to a RecyclerView. It picks each row's layout from the screen mode
 * and the saved span count, loads native ads into fixed rows, and supports search by title. It
 * keeps two lists: videos, the caller's list that the rows show and that filtering overwrites, and
 * allVideos, a copy made at construction that filtering reads. Row taps and menu taps go to
 * listener objects that receive the adapter and the bound position, and the native ad callbacks
 * fill their views through populateAdView.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.RecentVideo;
import app.prefs.PreferenceStore;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zenlavex.toolbox.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter implements Filterable {

    public Context context;
    /**
     * videos is the caller's own list object, changed in place by the filter; allVideos is the
     * unfiltered source that searches read.
     */
    public List<RecentVideo> videos, allVideos;
    public PreferenceStore prefs;
    public String path, screenMode;

    public UnifiedNativeAdView nativeAdView;

    public VideoAdapter(Context context, List<RecentVideo> videos, String path, String screenMode) {
        this.context = context;
        this.videos = videos;
        this.path = path;
        this.screenMode = screenMode;
        // The copy is taken once, so items added to the caller's list later are not searched.
        this.allVideos = new ArrayList<>(videos);
        prefs = PreferenceStore.getInstance(context);
    }

    @Override
    public int getItemViewType(int position) {

        // Row 5 gets type 1, rows 15 and 25 get type 2, and every other row gets 0. Example: a
        // 30-item list has one type-1 row and two type-2 rows, while a 10-item list has only the
        // type-1 row.
        if (position == 5)
            return 1;

        else {
            if (position == 15 || position == 25)
                return 2;
        }
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

        int layout;


        // Only the main-screen mode with a span count of 1 uses the view type; grid mode and other
        // modes inflate one layout for every row.
        if (screenMode.equalsIgnoreCase("mActivity")) {

            if (PreferenceStore.instance.getSpanCount() == 1) {

                if (viewType == 1) {
                    layout = R.layout.video_item_with_native_ad;
                } else if (viewType == 2) {
                    layout = R.layout.video_item_with_banner;
                } else {
                    layout = R.layout.video_item;
                }
            } else {
                layout = R.layout.video_item_for_grid;
            }
        } else {
            layout = R.layout.inner_video_item;
        }

        return new VideoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final VideoViewHolder videoHolder = (VideoViewHolder) holder;



        // Loading ads depends only on a span count of 1, not on the screen mode, and a new request
        // is sent each time one of these rows is bound.
        if (PreferenceStore.instance.getSpanCount() == 1) {

            if (position == 5) {

                // Both ad sizes use the same native_ad unit id; only the callback differs, and it
                // receives this adapter and the holder being bound.
                String adUnitId = context.getResources().getString(R.string.native_ad);
                AdLoader.Builder loaderBuilder = new AdLoader.Builder(context, adUnitId);

                VideoLargeNativeAdListener listener = new VideoLargeNativeAdListener(this, videoHolder);
                loaderBuilder.forUnifiedNativeAd(listener);

                AdLoader largeAdLoader = loaderBuilder.build();


                largeAdLoader.loadAd(new AdRequest.Builder().build());
            }

            if (position == 15 || position == 25) {

                String adUnitId = context.getResources().getString(R.string.native_ad);
                AdLoader.Builder loaderBuilder = new AdLoader.Builder(context, adUnitId);

                VideoSmallNativeAdListener listener = new VideoSmallNativeAdListener(this, videoHolder);
                loaderBuilder.forUnifiedNativeAd(listener);

                AdLoader adLoader = loaderBuilder.build();


                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }

        Glide.with(context).load(Uri.fromFile(new File(videos.get(position).path)))
                .into(videoHolder.thumbnail);

        videoHolder.title.setText(videos.get(position).title);

        // The duration view is filled from the record's thumbnail field.
        videoHolder.duration.setText(videos.get(position).thumbnail);

        // Each bind creates a new listener holding this position, which replaces the one set at an
        // earlier bind.
        videoHolder.root.setOnClickListener(new VideoClickListener(this, position));

        // The menu button gets a listener only in the main-screen mode.
        if (screenMode.equalsIgnoreCase("mActivity"))
            videoHolder.menuButton.setOnClickListener(new VideoMenuListener(this, videoHolder, position));
    }


    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Following android.widget.Filter, performFiltering runs on a worker thread and publishResults
     * runs on the main thread.
     */
    public Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence constraints) {

            List<RecentVideo> filtered = new ArrayList<>();

            // A null or empty query returns every item. The query is lowercased and trimmed, and
            // titles are lowercased. Example: " Cat" becomes "cat" and matches "My cat video"; a
            // query of only spaces trims to an empty string, which every title contains.
            if (constraints == null || constraints.length() == 0)
                filtered.addAll(allVideos);
            else {

                String pattern = constraints.toString().toLowerCase().trim();

                for (RecentVideo item : allVideos) {
                    if (item.title.toLowerCase().contains(pattern)) {
                        filtered.add(item);
                    }
                }
            }

            FilterResults filterResults = new FilterResults();

            filterResults.values = filtered;

            return filterResults;
        }

        @Override
        public void publishResults(CharSequence constraints, FilterResults results) {
            // Replaces the contents of videos, the caller's list object, in place, then redraws
            // every row.
            videos.clear();
            videos.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public TextView title, duration;
        public ImageView thumbnail, menuButton;
        public LinearLayout root;
        public FrameLayout nativeAdContainer;

        /**
         * findViewById returns null for any id the inflated layout lacks, so the fields this row's
         * layout does not contain stay null.
         */
        public VideoViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.videoName);
            duration = view.findViewById(R.id.duration);
            thumbnail = view.findViewById(R.id.videoThumbnail);
            menuButton = view.findViewById(R.id.menuUpdateDelete);
            root = view.findViewById(R.id.videoItemRoot);
            nativeAdContainer = view.findViewById(R.id.nativeAd);

        }
    }


    public final void populateAdView(UnifiedNativeAd nativeAd,
                                     UnifiedNativeAdView adView) {

        // Each asset view is registered with the ad view before its text or image is set.
        adView.setMediaView(adView.findViewById(R.id.nativeMedia));
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.nativeHeadline));
        adView.setAdvertiserView(adView.findViewById(R.id.nativeAdvertiser));
        adView.setIconView(adView.findViewById(R.id.nativeIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeBody));
        adView.setPriceView(adView.findViewById(R.id.nativePrice));
        adView.setStoreView(adView.findViewById(R.id.nativeStore));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAction));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // The headline is always written; each other asset is hidden when the ad does not supply
        // it and filled otherwise.
        if (nativeAd.getAdvertiser() == null) {

            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {

            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
        }


        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }


        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }


        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }


        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }


        // Links the ad to this view once every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);
    }


}
