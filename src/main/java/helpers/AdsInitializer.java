package helpers;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/**
 * Starts the ad library before any ad object is made.
 */
public class AdsInitializer {

    public static void initialize(Context context) {
        MobileAds.initialize(context);
    }

}
