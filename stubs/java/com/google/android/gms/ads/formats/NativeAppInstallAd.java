// Stand-in for Google Mobile Ads' native app-install ad (not served here): an ad with a headline,
// and the listener AdLoader would call when one arrives (the stand-in never delivers one).
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd {

    public abstract CharSequence getHeadline();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
