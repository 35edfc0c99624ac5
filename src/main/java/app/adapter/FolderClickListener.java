/*
 * Reports a tapped folder's path and name to the hosting context, then shows the adapter's
 * interstitial.
 */
package app.adapter;

import android.view.View;

import app.callbacks.PairListener;

public class FolderClickListener implements View.OnClickListener{
    public final FolderAdapter adapter;
    public final int position;

    public FolderClickListener(FolderAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The context must implement PairListener, or this cast throws ClassCastException.
        adapter.callback = ((PairListener) adapter.context);
        adapter.callback.onPairChanged(adapter.folders.get(position).value, adapter.folders.get(position).key);
        adapter.interstitialAd.show();
    }
}
