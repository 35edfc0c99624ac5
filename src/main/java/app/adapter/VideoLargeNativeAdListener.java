/*
 * Runs when a native ad requested for a VideoAdapter row arrives. It inflates native_ad_layout
 * with no parent, stores it as the adapter's nativeAdView, passes the ad and view to
 * populateAdView and puts the view into the holder's ad container.
 */
package app.adapter;

import android.view.LayoutInflater;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zenlavex.toolbox.R;

public class VideoLargeNativeAdListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public final VideoAdapter adapter;
    public final VideoAdapter.VideoViewHolder holder;

    public VideoLargeNativeAdListener(VideoAdapter adapter, VideoAdapter.VideoViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
        adapter.nativeAdView = (UnifiedNativeAdView) LayoutInflater.from(adapter.context)
                .inflate(R.layout.native_ad_layout, null);
        adapter.populateAdView(nativeAd, adapter.nativeAdView);
        // Clearing first keeps a single ad in the container when the same holder receives a second
        // ad after being rebound.
        holder.nativeAdContainer.removeAllViews();
        holder.nativeAdContainer.addView(adapter.nativeAdView);
    }
}
