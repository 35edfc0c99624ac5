/*
 * Handles a loaded native ad for a row of the inner video list by inflating the large ad layout,
 * filling it through the adapter's populateAdView and placing it in the row's ad container.
 */
package app.adapter;

import android.view.LayoutInflater;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zenlavex.toolbox.R;

public class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    public final InnerVideoAdapter adapter;
    public final InnerVideoAdapter.InnerVideoViewHolder holder;

    public NativeAdLoadedListener(InnerVideoAdapter adapter, InnerVideoAdapter.InnerVideoViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {

        // The view goes into the shared adapter.adView field, so each load replaces the ad view
        // kept there before.
        adapter.adView = (UnifiedNativeAdView) LayoutInflater.from(adapter.context).inflate(R.layout.native_ad_layout, null);

        adapter.populateAdView(nativeAd, adapter.adView);

        holder.nativeAdContainer.removeAllViews();
        holder.nativeAdContainer.addView(adapter.adView);
    }
}
