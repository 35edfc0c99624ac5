/*
 * Shows a list of RecentVideo rows in a RecyclerView. Each row loads its thumbnail from the
 * video's file path and gets its play and menu clicks. The source string and the stored span count
 * pick the layouts. In "activity" mode with one column, positions 5, 15 and 25 get ad layouts and
 * start native ad loads when bound, and populateAdView fills an ad view from a loaded ad. Search
 * goes through the Filter, which reads allVideos and rewrites videos in place, and both
 * getItemCount and binding read videos.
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

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder casts each holder. The cast holds
 * because onCreateViewHolder only returns InnerVideoViewHolder.
 */
public class InnerVideoAdapter extends RecyclerView.Adapter implements Filterable {

    public Context context;
    public List<RecentVideo> videos;
    public String path;
    /**
     * Only the value "activity", compared without regard to case, turns on the list, ad and menu
     * handling.
     */
    public String source;

    public PreferenceStore store;

    // native ad view
    public UnifiedNativeAdView adView;

    /**
     * The list as it was passed in. The filter always searches it, while
     * videos holds only the rows that matched.
     */
    public List<RecentVideo> allVideos;

    /**
     * Picks the row layout from the view type returned by getItemViewType. Type 1 gets the native-ad layout
     * and type 2 the banner layout, but only in "activity" mode with one column. Grid and
     * non-activity modes ignore the type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        if(source.equalsIgnoreCase("activity")){
            if(PreferenceStore.instance.getSpanCount()==1){
                if (viewType == 1)
                    itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_item_with_native_ad , viewGroup, false);
                else if(viewType == 2)
                    itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_item_with_banner , viewGroup, false);
                else
                    itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_item , viewGroup, false);
            }
            else
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_item_for_grid , viewGroup, false);
        }
        else
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inner_video_item, viewGroup, false);
        return new InnerVideoAdapter.InnerVideoViewHolder(itemView);
    }

    public InnerVideoAdapter(Context context, List<RecentVideo> videos, String path, String source) {

        this.context = context;
        this.videos = new ArrayList<>(videos);
        this.path = path;
        this.source = source;

        // videos is a copy because publishResults clears and refills it; the caller's list stays
        // the full set.
        allVideos = videos;

        // Fills store, while the span-count checks in this class read the static
        // PreferenceStore.instance directly.
        store = PreferenceStore.getInstance(context);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        InnerVideoViewHolder videoViewHolder = (InnerVideoViewHolder) viewHolder;

        // Glide builds a file Uri from the video's path and loads it into the thumbnail, tied to
        // the lifecycle of context.
        Glide.with(context)
                .load(Uri.fromFile(new File(videos.get(position).path)))
                .into(videoViewHolder.thumbnailView);
        videoViewHolder.nameView.setText(videos.get(position).title);
        videoViewHolder.durationView.setText(videos.get(position).thumbnail);
        // Each bind attaches a new listener holding this adapter and the bound position, replacing
        // the previous one.
        videoViewHolder.rootLayout.setOnClickListener(new PlayVideoListener(this, position));

        if(source.equalsIgnoreCase("activity"))
        {
            if(PreferenceStore.instance.getSpanCount()==1)
            {
                // Row 5 gets the large native ad via NativeAdLoadedListener. This pairs with view
                // type 1 in getItemViewType.
                if(position==5)
                {
                    String adUnitId = context.getResources().getString(R.string.native_ad);
                    AdLoader.Builder loaderBuilder = new AdLoader.Builder(context, adUnitId);
                    NativeAdLoadedListener listener = new NativeAdLoadedListener(this , videoViewHolder);
                    loaderBuilder.forUnifiedNativeAd(listener);
                    AdLoader adLoader = loaderBuilder.build();
                    adLoader.loadAd(new AdRequest.Builder().build());
                }
                // Rows 15 and 25 get the smaller ad through SmallNativeAdLoadedListener, which
                // pairs with view type 2. A new AdLoader and request are built every time one of
                // these rows is bound.
                if(position==15 || position==25)
                {
                    String adUnitId = context.getResources().getString(R.string.native_ad);
                    AdLoader.Builder loaderBuilder = new AdLoader.Builder(context, adUnitId);
                    SmallNativeAdLoadedListener listener = new SmallNativeAdLoadedListener(this, videoViewHolder);
                    loaderBuilder.forUnifiedNativeAd(listener);
                    AdLoader adLoader = loaderBuilder.build();
                    adLoader.loadAd(new AdRequest.Builder().build());
                }
            }
            // The menu is wired in activity mode for both the list and the grid layouts.
            videoViewHolder.menuView.setOnClickListener(new InnerVideoMenuListener(this,videoViewHolder,position));
        }

    }



    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on position, not on source or span count. The ads therefore stay
        // at rows 5, 15 and 25 while filtering changes which videos sit there.
        if(position == 5)
            return 1;
        else if(position == 15 || position==25)
            return 2;
        else
            return 0;
    }

    /**
     * Serves every layout this adapter inflates. findViewById returns null for any id the inflated
     * layout lacks, so fields such as nativeAdContainer only point to a view in layouts that
     * contain that id.
     */
    public class InnerVideoViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView, durationView;
        public ImageView thumbnailView, menuView;
        public LinearLayout rootLayout;
        public FrameLayout nativeAdContainer;

        public InnerVideoViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.videoName);
            durationView = itemView.findViewById(R.id.duration);
            thumbnailView = itemView.findViewById(R.id.videoThumbnail);
            menuView = itemView.findViewById(R.id.menuUpdateDelete);
            rootLayout = itemView.findViewById(R.id.videoItemRoot);
            nativeAdContainer = itemView.findViewById(R.id.nativeAd);
        }
    }

    /**
     * Registers each asset view with adView and fills it from the ad. setNativeAd comes last, once
     * every view is registered and filled, so the SDK binds the ad to those views.
     */
    public final void populateAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.nativeMedia));
        adView.setHeadlineView(adView.findViewById(R.id.nativeHeadline));
        adView.setAdvertiserView(adView.findViewById(R.id.nativeAdvertiser));
        adView.setIconView(adView.findViewById(R.id.nativeIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeBody));
        adView.setPriceView(adView.findViewById(R.id.nativePrice));
        adView.setStoreView(adView.findViewById(R.id.nativeStore));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAction));

        ((TextView)adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

        // Advertiser, icon, body, price, store and call to action may each be null. A null asset
        // is hidden with GONE instead of being left empty.
        if(unifiedNativeAd.getAdvertiser() == null)
            adView.getAdvertiserView().setVisibility(View.GONE);
        else
            ((TextView)adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());

        if(unifiedNativeAd.getIcon() == null)
            adView.getIconView().setVisibility(View.GONE);
        else
            ((ImageView)adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());

        if(unifiedNativeAd.getBody() == null)
            adView.getBodyView().setVisibility(View.GONE);
        else
            ((TextView)adView.getBodyView()).setText(unifiedNativeAd.getBody());

        if(unifiedNativeAd.getPrice() == null)
            adView.getPriceView().setVisibility(View.GONE);
        else
            ((TextView)adView.getPriceView()).setText(unifiedNativeAd.getPrice());

        if(unifiedNativeAd.getStore() == null)
            adView.getStoreView().setVisibility(View.GONE);
        else
            ((TextView)adView.getStoreView()).setText(unifiedNativeAd.getStore());

        if(unifiedNativeAd.getCallToAction() == null)
            adView.getCallToActionView().setVisibility(View.GONE);
        else
            ((Button)adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

        adView.setNativeAd(unifiedNativeAd);
    }



    public Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            List<RecentVideo> filteredList = new ArrayList<>();

            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(allVideos);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (RecentVideo item : allVideos) {
                    if (item.title.toLowerCase().contains(filterPattern)) {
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
            videos.clear();
            videos.addAll((List) results.values);
            InnerVideoAdapter.this.notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
