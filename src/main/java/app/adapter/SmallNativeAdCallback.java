/*
 * When a native ad finishes loading, inflates the small ad layout and fills it from the ad through
 * the host adapter. It then stores the view on the adapter and swaps it into the row's ad
 * container, clearing any earlier view first.
 */
package app.adapter;

import android.view.LayoutInflater;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zenlavex.toolbox.R;

public class SmallNativeAdCallback
implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener
{
    public final VideoAdapter3 host;
    public final VideoAdapter3.VideoViewHolder holder;

    public SmallNativeAdCallback(VideoAdapter3 video_adapter, VideoAdapter3.VideoViewHolder video_view_holder) {
        this.host = video_adapter;
        this.holder = video_view_holder;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
        this.host.nativeAdView = (UnifiedNativeAdView) LayoutInflater.from(this.host.context).inflate(R.layout.small_native, null);
        this.host.populateNativeAdView(ad, this.host.nativeAdView);
        this.holder.nativeAdContainer.removeAllViews();
        this.holder.nativeAdContainer.addView(this.host.nativeAdView);
    }
}
