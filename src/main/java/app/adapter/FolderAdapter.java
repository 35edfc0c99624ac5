/*
 * Lists folders as rows showing each folder's name and how many .mp4 or .gif files it holds,
 * filters them by name, and in single-column mode mixes native ads into fixed rows.
 * getItemViewType marks positions 5, 15 and 25. onCreateViewHolder turns those marks into
 * ad-bearing layouts, and onBindViewHolder requests an ad for the same positions, passing it to a
 * listener that fills the row through populateNativeAdView. The filter rebuilds folders from
 * allFolders. FolderClickListener reads folders by bound position and shows the interstitial
 * loaded in the constructor.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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

import app.callbacks.PairListener;
import app.model.StringPair;
import app.prefs.PreferenceStore;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zenlavex.toolbox.R;

import helpers.AdsInitializer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("Convert2Diamond")
public class FolderAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Assigned from the context by FolderClickListener on each click, so it is null until the
     * first row is tapped.
     */
    public PairListener callback;
    public List<StringPair> folders, allFolders;
    public Context context;
    /**
     * Loaded once in the constructor and shown by FolderClickListener after every row tap.
     */
    public InterstitialAd interstitialAd;
    /**
     * Holds only the most recently loaded native ad view; each ad listener overwrites it.
     */
    public UnifiedNativeAdView nativeAdView;

    /**
     * Looks up views by id in whichever layout onCreateViewHolder inflated; a field whose id that
     * layout lacks stays null.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView countView;
        public LinearLayout rootLayout;
        public FrameLayout nativeAdContainer;
        public FolderViewHolder(View v){
            super(v);
            nameView = v.findViewById(R.id.name);
            countView = v.findViewById(R.id.videoCount);
            rootLayout = v.findViewById(R.id.folderItemRoot);
            nativeAdContainer = v.findViewById(R.id.nativeAd);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FolderViewHolder.
        FolderViewHolder newHolder = (FolderViewHolder) holder;

        // Add native ad view
        if(PreferenceStore.instance.getSpanCount() == 1) {
            if (position == 5){
                AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.native_ad));
                builder.forUnifiedNativeAd(new FolderLargeNativeAdListener(this, newHolder));
                AdLoader adLoader = builder.build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
            if ((position == 15) || (position == 25)) {
                AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.native_ad));
                builder.forUnifiedNativeAd(new FolderSmallNativeAdListener(this, newHolder));
                AdLoader adLoader = builder.build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }

        // The pair's value is used as a directory path; listFiles returns null for a path that is
        // not a readable directory, which leaves the count at 0.
        File root = new File(folders.get(position).getValue());
        int videoCount = 0;
        if (root.listFiles() != null) {
            for (File file : Objects.requireNonNull(root.listFiles())) {
                // Only exact lower- or upper-case suffixes match, so clip.mp4 and CLIP.GIF count
                // but clip.Mp4 does not; subfolders are not searched.
                if (file.getName().endsWith(".mp4") || file.getName().endsWith(".MP4") ||
                        file.getName().endsWith(".gif") || file.getName().endsWith(".GIF"))
                    videoCount++;
            }
        }
        newHolder.nameView.setText(folders.get(position).key);
        newHolder.countView.setText(videoCount + " videos");
        // The listener keeps this position; notifyDataSetChanged after filtering rebinds the rows,
        // so stored positions index the current folders list.
        newHolder.rootLayout.setOnClickListener(new FolderClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // In grid mode every row uses the grid layout, including positions 5, 15 and 25, whatever
        // the view type.
        int layout = 0;
        if(PreferenceStore.instance.getSpanCount() == 1) {
            if (viewType == 1)
                layout = R.layout.folder_item_with_native_ad;
            else if (viewType == 2)
                layout = R.layout.folder_item_with_banner;
            else
                layout = R.layout.folder_item;
        }
        else
            layout = R.layout.folder_item_for_grid;
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new FolderViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * folders is the adapter's own copy, which filtering clears and refills; allFolders is the
     * caller's list, left whole.
     */
    public FolderAdapter(List<StringPair> folderList, Context ctx) {
        folders = new ArrayList<>(folderList);
        context = ctx;
        allFolders = folderList;
        AdsInitializer.initialize(ctx);

        // Set Interstitial ad
        interstitialAd = new InterstitialAd(ctx);
        interstitialAd.setAdUnitId(ctx.getResources().getString(R.string.interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Registers each asset view of the inflated ad layout by id, fills text and icon from the ad,
     * and sets GONE on the view of any asset the ad lacks; an ad without price or store hides
     * those two and shows the rest. setNativeAd runs last so every asset view is registered before
     * the ad is attached.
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

    /**
     * Ignores span count, since onCreateViewHolder only uses it in single-column mode. For 30
     * folders, position 5 gives 1, positions 15 and 25 give 2, and all others give 0; a list of
     * five or fewer folders has no ad rows.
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
     * Filter runs performFiltering on a worker thread and publishResults on the main thread, so
     * folders is only changed in publishResults.
     */
    public Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            List<StringPair> filteredList = new ArrayList<StringPair>();

            // A null or empty query restores every folder from allFolders.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(allFolders);
            } else {
                // The query is trimmed and lower-cased while keys are only lower-cased, so " Cam "
                // matches folders named "Camera" or "My cam".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (StringPair item : allFolders) {
                    if (item.key.toLowerCase().contains(filterPattern)) {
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
            // Clearing and refilling keeps the same list object; allFolders is untouched, so later
            // queries still search every folder.
            folders.clear();
            folders.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };
}
