// Stand-in for Google Mobile Ads' MobileAds (the ad SDK is not served here); it starts nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
