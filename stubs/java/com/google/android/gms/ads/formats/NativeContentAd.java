// Stand-in for Google Mobile Ads' native content ad (not served here): an ad with a headline,
// and the listener AdLoader would call when one arrives (the stand-in never delivers one).
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd {

    public abstract CharSequence getHeadline();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
