/*
 * Handles a loaded native ad for a row of the inner video list using the small ad layout: it
 * inflates small_native, fills it through the adapter's populateAdView and swaps it into the row's
 * ad container.
 */
package app.adapter;

import android.view.LayoutInflater;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zenlavex.toolbox.R;

public class SmallNativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    public final InnerVideoAdapter adapter;

    public final InnerVideoAdapter.InnerVideoViewHolder holder;

    public SmallNativeAdLoadedListener(InnerVideoAdapter adapter, InnerVideoAdapter.InnerVideoViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {

        adapter.adView = (UnifiedNativeAdView) LayoutInflater.from(adapter.context).inflate(R.layout.small_native, null);

        adapter.populateAdView(nativeAd, adapter.adView);

        // Clearing the container first means a reused row holds only the newest ad view.
        holder.nativeAdContainer.removeAllViews();
        holder.nativeAdContainer.addView(adapter.adView);

    }
}
