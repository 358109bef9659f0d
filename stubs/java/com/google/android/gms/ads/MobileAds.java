// Stand-in for Google Mobile Ads' MobileAds (not served here): initialization does nothing,
// since every request of this stand-in answers no fill.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        // Nothing to set up: no ad is ever served.
    }
}
