/*
 * Lists videos as rows with a thumbnail, a title and a second text line, filters them by title,
 * and for the source tag "mActivity" in single-column mode mixes native ads into fixed rows.
 * getItemViewType marks positions 5, 15 and 25, and onCreateViewHolder turns those marks into ad
 * layouts only for that tag and span. onBindViewHolder requests ads for the same positions
 * whenever the span count is 1. Other tags use inner_video_item for every row and get no menu
 * listener.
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

import app.model.ItemWrapper;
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

public class VideoAdapter3 extends RecyclerView.Adapter implements  Filterable {
    /**
     * The same list object the caller passed in, so filtering clears and refills the caller's list
     * as well.
     */
    public ArrayList<ItemWrapper> filteredVideos;
    /**
     * Copy taken at construction; every search runs against it, so clearing filteredVideos never
     * loses items from later searches.
     */
    public ArrayList<ItemWrapper> allVideos;
    public Context context;
    public String path;
    /**
     * Holds only the most recently loaded native ad view.
     */
    public UnifiedNativeAdView nativeAdView;
    public String source;
    public PreferenceStore prefs;

    /**
     * Looks up views by id in whichever layout onCreateViewHolder inflated; a field whose id that
     * layout lacks stays null.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView thumbnailView;
        public TextView durationView;
        public ImageView menuButton;
        public LinearLayout rootLayout;
        public FrameLayout nativeAdContainer;
        public VideoViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.videoName);
            durationView = view.findViewById(R.id.duration);
            thumbnailView = view.findViewById(R.id.videoThumbnail);
            menuButton = view.findViewById(R.id.menuUpdateDelete);
            rootLayout = view.findViewById(R.id.videoItemRoot);
            nativeAdContainer = view.findViewById(R.id.nativeAd);
        }
    }


    /**
     * Registers each asset view by id, fills headline, advertiser, icon, body, price, store and
     * action from the ad, and sets GONE on the view of any null asset, e.g. an ad with no icon
     * hides nativeIcon. setNativeAd runs last so every view is registered first.
     */
    public final void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView ad){
        ad.setMediaView(ad.findViewById(R.id.nativeMedia));
        ad.setHeadlineView(ad.findViewById(R.id.nativeHeadline));
        ad.setAdvertiserView(ad.findViewById(R.id.nativeAdvertiser));
        ad.setIconView(ad.findViewById(R.id.nativeIcon));
        ad.setBodyView(ad.findViewById(R.id.nativeBody));
        ad.setPriceView(ad.findViewById(R.id.nativePrice));
        ad.setStoreView(ad.findViewById(R.id.nativeStore));
        ad.setCallToActionView(ad.findViewById(R.id.nativeAction));

        ((TextView) ad.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getAdvertiser() == null) {
            ad.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) ad.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        }

        if (nativeAd.getIcon() == null) {
            ad.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) ad.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        if (nativeAd.getBody() == null) {
            ad.getBodyView().setVisibility(View.GONE);
        } else {
            ((TextView) ad.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getPrice() == null) {
            ad.getPriceView().setVisibility(View.GONE);
        } else {
            ((TextView) ad.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            ad.getStoreView().setVisibility(View.GONE);
        } else {
            ((TextView) ad.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getCallToAction() == null) {
            ad.getCallToActionView().setVisibility(View.GONE);
        } else {
            ((Button) ad.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        ad.setNativeAd(nativeAd);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates VideoViewHolder.
        VideoViewHolder newHolder = (VideoViewHolder) holder;
        // Load native ads at fixed list positions
        if(PreferenceStore.instance.getSpanCount() == 1) {
            if (position == 5){
                AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.native_ad));
                builder.forUnifiedNativeAd(new NativeAdLayoutCallback(this, newHolder));
                AdLoader adLoader = builder.build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
            if ((position == 15) || (position == 25)) {
                AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.native_ad));
                builder.forUnifiedNativeAd(new SmallNativeAdCallback(this, newHolder));
                AdLoader adLoader = builder.build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }

        // Glide loads the thumbnail from the video's local file path into the holder's image view
        // without blocking the bind.
        Glide.with(context).load(Uri.fromFile(new File(filteredVideos.get(position).video.path))).into(newHolder.thumbnailView);
        newHolder.titleView.setText(filteredVideos.get(position).video.title);
        newHolder.durationView.setText( filteredVideos.get(position).video.thumbnail);
        // The listener keeps this position; notifyDataSetChanged after filtering rebinds the rows,
        // so positions track the current filteredVideos list.
        newHolder.rootLayout.setOnClickListener(new OpenPlayerClickListener(this, position));
        // Other source tags never get a menu listener.
        if (source.equalsIgnoreCase("mActivity"))
            newHolder.menuButton.setOnClickListener(new FavouriteMenuClickListener(this, newHolder, position));
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = 0;
        // The tag is compared ignoring case, so "MACTIVITY" also selects these layouts; any other
        // tag gets inner_video_item in both list and grid mode.
        if (source.equalsIgnoreCase("mActivity")) {
            if(PreferenceStore.instance.getSpanCount() == 1) {
                if (viewType == 1)
                    layout = R.layout.video_item_with_native_ad;
                else if (viewType == 2)
                    layout = R.layout.video_item_with_banner;
                else
                    layout = R.layout.video_item;
            }
            else
                layout = R.layout.video_item_for_grid;
        }
        else
            layout = R.layout.inner_video_item;
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new VideoViewHolder(itemView);
    }

    /**
     * Keeps the caller's list itself as filteredVideos and a copy as allVideos.
     */
    public VideoAdapter3(ArrayList<ItemWrapper> videos, Context ctx, String folderPath, String sourceTag){
        filteredVideos = videos;
        context = ctx;
        path = folderPath;
        source = sourceTag;
        allVideos = new ArrayList<>(videos);
        prefs = PreferenceStore.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return filteredVideos.size();
    }

    /**
     * For 30 videos, position 5 gives 1, positions 15 and 25 give 2, and all others give 0; a list
     * of five or fewer videos has no ad rows.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 5)
            return 1;
        if ((position == 15) || (position == 25))
            return 2;
        return 0;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishes on the main thread, so
     * filteredVideos is only changed in publishResults.
     */
    public Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            List<ItemWrapper> filteredList = new ArrayList<>();

            // A null or empty query restores every video from allVideos.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(allVideos);
            } else {
                // The query is trimmed and lower-cased while titles are only lower-cased, so "
                // beach " matches "Beach Day".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (ItemWrapper item : allVideos) {
                    if (item.video.title.toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Keeps the same list object, so the caller's list ends up holding exactly the
            // filtered items.
            filteredVideos.clear();
            filteredVideos.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };
}
