/*
 * Builds a side navigation screen with rate, more-apps and share rows and an anchored adaptive
 * banner ad as wide as the screen. Tapping the navigate row clears the back stack and adds a
 * FoldersFragment to mainContainer. The static shareApp sends a text recommendation through the
 * system chooser.
 */
package app.player.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenlavex.toolbox.R;

import helpers.AdsInitializer;

public class NavigationFragment extends Fragment implements View.OnClickListener{
    public View rateUsView,moreAppsView,shareAppsView;
    public AdView adView;
    public FrameLayout adContainer;

    public NavigationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v=inflater.inflate(R.layout.fragment_navigation, container, false);
        LinearLayout navigationLayout=v.findViewById(R.id.navigate);
        rateUsView=v.findViewById(R.id.rateUs);
        moreAppsView=v.findViewById(R.id.moreApps);
        shareAppsView=v.findViewById(R.id.shareApps);


        // The store app's details URI is tried first. If no app can open it,
        // ActivityNotFoundException falls back to the store's web page for the same package name.
        rateUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName=getActivity().getPackageName().toString();

                try {
                    Intent intentStore=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+appPackageName));
                    startActivity(intentStore);
                }
                catch (ActivityNotFoundException e)
                {
                    Intent intentWeb=new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+appPackageName));
                    startActivity(intentWeb);
                }
            }
        });

        moreAppsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target address comes from a string resource.
                Intent intentMoreApps=new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.more_apps)));
                startActivity(intentMoreApps);
            }
        });

        shareAppsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp(getActivity());
            }
        });

        // The ads library is initialized before the banner is created and loaded.
        AdsInitializer.initialize(getActivity());

        adContainer=v.findViewById(R.id.adaptive_banner_frame);

        // Create an ad view
        adView = new AdView(getActivity());
        adView.setAdUnitId(getString(R.string.banner_ad));

        // The AdView goes into its frame before its size is set and an ad is requested.
        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Converts the screen width from pixels to dp for the ad size; 1080 px at density 3.0
        // gives 360 dp, and the cast drops any fraction.
        int adWidth = (int) (adWidthPixels / density);

        // The library picks the banner height for that width in the current orientation.
        AdSize size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
        adView.setAdSize(size);
        adView.loadAd(adRequest);

        // Only this row goes through onClick; the other rows have their own listeners.
        navigationLayout.setOnClickListener(this);



        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.navigate:
                // Same sequence as FoldersFragment.popBackStackAll: the add is built, the back
                // stack is popped count + 1 times, then the add is committed without being put on
                // the back stack.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.mainContainer, new FoldersFragment(), "FoldersFragment");
                FragmentManager manager = getFragmentManager();
                int count= manager.getBackStackEntryCount();
                for (int i=count;i>=0;i--)
                {
                    manager.popBackStack();
                }
                transaction.commit();

                break;
        }
    }

    /**
     * The text is a fixed line followed by a store link built from the application's package name,
     * offered through a chooser titled "Share using".
     */
    public static void shareApp(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String shareText = "Let me recommend you this application\n\nRecover Deleted Photos\n";
        shareText = shareText + "https://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName();
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        context.startActivity(Intent.createChooser(sendIntent, "Share using"));
    }
}
