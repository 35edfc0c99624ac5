package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.RecentVideo;
import app.prefs.AppPrefs;
import app.prefs.PreferenceStore;

import c.b.a.b_2;
import c.d.b.a.a.c_2;
import c.d.b.a.a.d_2;
import c.d.b.a.a.q.j;
import c.d.b.a.e.a.k82;
import c.d.b.a.e.a.m3;
import c.d.b.a.e.a.r82;
import c.d.b.a.e.a.t9;
import c.d.b.a.e.a.v3;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zenlavex.toolbox.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter for a video list that can also filter by title. With source "activity" and a
 * span count of 1, it places native ads at rows 5, 15 and 25.
 */
public class InnerVideoAdapter extends RecyclerView.g implements Filterable {

    public Context context;
    public List<RecentVideo> videos;
    public String mode;
    public String source;

    public AppPrefs store;

    // native ad view
    public UnifiedNativeAdView adView;

    /**
     * A snapshot of the list as it was passed in. The filter always searches this copy, while
     * videos holds only the rows that matched.
     */
    public List<RecentVideo> allVideos;

    /**
     * Picks the row layout from the view type returned by b(int). Type 1 gets the native-ad layout
     * and type 2 the banner layout, but only in "activity" mode with one column. Grid and
     * non-activity modes ignore the type.
     */
    @Override
    public RecyclerView.d0 b(ViewGroup viewGroup, int i) {
        View itemView;
        if(source.equalsIgnoreCase("activity")){
            if(PreferenceStore.instance.getSpanCount()==1){
                if (i == 1)
                    itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_item_with_native_ad , viewGroup, false);
                else if(i == 2)
                    itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_item_with_banner , viewGroup, false);
                else
                    itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_item , viewGroup, false);
            }
            else
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_item_for_grid , viewGroup, false);
        }
        else
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inner_video_item, viewGroup, false);
        return new InnerVideoAdapter.VideoViewHolder(itemView);
    }

    public InnerVideoAdapter(Context context, List<RecentVideo> videos, String mode, String source) {

        this.context = context;
        this.videos = videos;
        this.mode = mode;
        this.source = source;

        // Copied into a new list because publishResults clears and refills videos. Sharing one
        // list would make the full set vanish after the first filter.
        allVideos = new ArrayList<>(videos);

        store = AppPrefs.getInstance(context);
    }


    /**
     * Binds one row. In "activity" mode with a single column, binding also starts an ad load for
     * rows 5, 15 and 25, so scrolling back to those rows requests again.
     */
    @Override
    public void b(RecyclerView.d0 viewHolder, final int i) {
        VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;

        b_2.b(context)
                .a(Uri.fromFile(new File(videos.get(i).path)))
                .a(videoViewHolder.thumbnailView);
        videoViewHolder.nameView.setText(videos.get(i).title);
        // The thumbnail field is what is shown as the duration text.
        videoViewHolder.durationView.setText(videos.get(i).thumbnail);
        videoViewHolder.rootLayout.setOnClickListener(new PlayVideoListener(this, i));

        if(source.equalsIgnoreCase("activity"))
        {
            if(PreferenceStore.instance.getSpanCount()==1)
            {
                // Row 5 gets the large native ad via NativeAdLoadedListener. This pairs with view
                // type 1 in b(int).
                if(i==5)
                {
                    Context adContext = context;
                    String adUnitId = adContext.getResources().getString(R.string.native_ad);
                    c.d.b.a.b.j.i.a((Object) adContext, (Object) "context cannot be null");
                    r82 loaderBuilder = k82.j.b.a(adContext, adUnitId, new t9());
                    NativeAdLoadedListener listener = new NativeAdLoadedListener(this , videoViewHolder);
                    try {
                        loaderBuilder.a(new v3(listener));
                    } catch (RemoteException e) {
                        c.d.b.a.b.j.i.d("Failed to add google native ad listener", e);
                    }
                    c_2 adLoader;
                    try {
                        adLoader = new c_2(adContext, loaderBuilder.P0());
                    } catch (RemoteException e) {
                        c.d.b.a.b.j.i.c("Failed to build AdLoader.", e);
                        adLoader = null;
                    }
                    // If building the loader threw, adLoader is null here and this call throws
                    // NullPointerException.
                    adLoader.a(new d_2.a_2().a());
                }
                // Rows 15 and 25 use the smaller ad listener, which pairs with view type 2.
                if(i==15 || i==25)
                {
                    Context adContext = context;
                    String adUnitId = adContext.getResources().getString(R.string.native_ad);
                    c.d.b.a.b.j.i.a((Object) adContext, (Object) "context cannot be null");
                    r82 loaderBuilder = k82.j.b.a(adContext, adUnitId, new t9());
                    SmallNativeAdLoadedListener listener = new SmallNativeAdLoadedListener(this, videoViewHolder);
                    try {
                        loaderBuilder.a(new v3(listener));
                    } catch (RemoteException e) {
                        c.d.b.a.b.j.i.d("Failed to add google native ad listener", e);
                    }
                    c_2 adLoader = null;
                    try {
                        adLoader = new c_2(adContext, loaderBuilder.P0());
                    } catch (RemoteException e) {
                        c.d.b.a.b.j.i.c("Failed to build AdLoader.", e);
                    }
                    adLoader.a(new d_2.a_2().a());
                }
            }
            // The menu listener is only set in "activity" mode. Other layouts get no menu handler
            // from this adapter.
            videoViewHolder.menuView.setOnClickListener(new InnerVideoMenuListener(this,videoViewHolder,i));
        }

    }



    @Override
    public int a() {
        return videos.size();
    }

    /**
     * Must stay in step with the row checks in onBind. Changing the ad positions in one place only
     * leaves rows with the wrong layout, or ad code bound to a plain row.
     */
    @Override
    public int b(int position) {
        if(position == 5)
            return 1;
        else if(position == 15 || position==25)
            return 2;
        else
            return 0;
    }

    public class VideoViewHolder extends RecyclerView.d0 {

        public TextView nameView, durationView;
        public ImageView thumbnailView, menuView;
        public LinearLayout rootLayout;
        public FrameLayout nativeAdContainer;

        public VideoViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.videoName);
            durationView = itemView.findViewById(R.id.duration);
            thumbnailView = itemView.findViewById(R.id.videoThumbnail);
            menuView = itemView.findViewById(R.id.menuUpdateDelete);
            rootLayout = itemView.findViewById(R.id.videoItemRoot);
            CardView rootCard = itemView.findViewById(R.id.rootCard);

            nativeAdContainer = itemView.findViewById(R.id.nativeAd);
        }
    }

    /**
     * Wires each asset view and fills it from the ad. Any asset the ad returns null for is hidden
     * with GONE rather than left with stale text from a recycled view.
     */
    public final void populateAdView(j unifiedNativeAd, UnifiedNativeAdView adView) {
        adView.setMediaView((MediaView) adView.findViewById(R.id.nativeMedia));
        adView.setHeadlineView(adView.findViewById(R.id.nativeHeadline));
        adView.setAdvertiserView(adView.findViewById(R.id.nativeAdvertiser));
        adView.setIconView(adView.findViewById(R.id.nativeIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeBody));
        adView.setPriceView(adView.findViewById(R.id.nativePrice));
        adView.setStoreView(adView.findViewById(R.id.nativeStore));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAction));

        ((TextView)adView.getHeadlineView()).setText(unifiedNativeAd.d());

        if(unifiedNativeAd.a() == null)
            adView.getAdvertiserView().setVisibility(View.GONE);
        else
            ((TextView)adView.getAdvertiserView()).setText(unifiedNativeAd.a());

        // The icon is read through the m3 cast, so the ad object passed in must be an m3 or this
        // throws ClassCastException.
        m3 obj = (m3) unifiedNativeAd;
        if(obj.c_4 == null)
            adView.getIconView().setVisibility(View.GONE);
        else
            ((ImageView)adView.getIconView()).setImageDrawable(obj.c_4.b);

        if(unifiedNativeAd.b() == null)
            adView.getBodyView().setVisibility(View.GONE);
        else
            ((TextView)adView.getBodyView()).setText(unifiedNativeAd.b());

        if(unifiedNativeAd.e() == null)
            adView.getPriceView().setVisibility(View.GONE);
        else
            ((TextView)adView.getPriceView()).setText(unifiedNativeAd.e());

        if(unifiedNativeAd.f() == null)
            adView.getStoreView().setVisibility(View.GONE);
        else
            ((TextView)adView.getStoreView()).setText(unifiedNativeAd.f());

        if(unifiedNativeAd.c() == null)
            adView.getCallToActionView().setVisibility(View.GONE);
        else
            ((Button)adView.getCallToActionView()).setText(unifiedNativeAd.c());

        // Called last, after every asset view is set and filled.
        adView.setNativeAd(unifiedNativeAd);
    }



    public Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            List<RecentVideo> filteredList = new ArrayList<>();

            // A null or empty query restores the full list.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(allVideos);
            } else {
                // Matching is a case-insensitive substring test on the title. For example, "Cat"
                // matches "my cat video". The query is trimmed, but titles are not.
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
            // Runs on the UI thread. videos is modified in place, then the whole list is reported
            // as changed.
            videos.clear();
            videos.addAll((List) results.values);
            InnerVideoAdapter.this.b_4.b();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
