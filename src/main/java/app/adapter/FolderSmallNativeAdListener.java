/*
 * Runs when a native ad requested for a FolderAdapter row arrives. It inflates the small_native
 * layout with no parent, stores it as the adapter's nativeAdView, fills it through
 * populateNativeAdView and puts it into the holder's ad container.
 */
package app.adapter;

import android.view.LayoutInflater;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zenlavex.toolbox.R;

public class FolderSmallNativeAdListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public final FolderAdapter adapter;
    public final FolderAdapter.FolderViewHolder holder;

    public FolderSmallNativeAdListener(FolderAdapter adapter, FolderAdapter.FolderViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
        adapter.nativeAdView = (UnifiedNativeAdView) LayoutInflater.from(adapter.context)
                .inflate(R.layout.small_native, null);
        adapter.populateNativeAdView(nativeAd, adapter.nativeAdView);
        // Clearing first keeps a single ad in the container when the same holder receives a second
        // ad after being rebound.
        holder.nativeAdContainer.removeAllViews();
        holder.nativeAdContainer.addView(adapter.nativeAdView);
    }
}
