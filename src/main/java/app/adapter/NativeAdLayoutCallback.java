/*
 * When a native ad finishes loading, inflates the full-size ad layout and fills it from the ad
 * through the host adapter. It then shows that view in the row's ad container and also stores it
 * on the adapter.
 */
package app.adapter;

import android.view.LayoutInflater;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zenlavex.toolbox.R;

public class NativeAdLayoutCallback
implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener
{
    public final VideoAdapter3 host;
    public final VideoAdapter3.VideoViewHolder holder;

    public NativeAdLayoutCallback(VideoAdapter3 video_adapter, VideoAdapter3.VideoViewHolder video_view_holder) {
        this.host = video_adapter;
        this.holder = video_view_holder;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
        this.host.nativeAdView = (UnifiedNativeAdView) LayoutInflater.from(this.host.context).inflate(R.layout.native_ad_layout, null);
        this.host.populateNativeAdView(ad, this.host.nativeAdView);
        // Clearing first stops a reused container from holding an older ad view next to the new
        // one.
        this.holder.nativeAdContainer.removeAllViews();
        this.holder.nativeAdContainer.addView(this.host.nativeAdView);
    }
}
