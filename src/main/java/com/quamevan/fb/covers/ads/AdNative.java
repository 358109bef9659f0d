package com.quamevan.fb.covers.ads;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.quamevan.fb.covers.R;
import com.quamevan.fb.covers.common.Keys;

/**
 * Native ads shown in a screen's placeholder FrameLayout. One request asks for the kinds of ad
 * allowed; the first that arrives replaces whatever the placeholder held. When no ad comes, the
 * placeholder keeps what it had (empty at first).
 */
public class AdNative {

    private AdNative() {
    }

    /**
     * Same as refreshAdBanner, with the banner layouts.
     */
    public static void refreshAd(boolean installAds, boolean contentAds, Activity activity,
                                 String adUnitId, @IdRes int placeholderId) {
        refreshAdBanner(installAds, contentAds, activity, adUnitId, placeholderId,
                R.layout.ad_app_install_banner, R.layout.ad_content_banner);
    }

    /**
     * Asks the unit adUnitId for an app-install ad (installAds) and/or a content ad (contentAds).
     * An app-install ad is shown with installLayout, a content ad with contentLayout, in the
     * FrameLayout placeholderId of the activity. Asking for neither kind does nothing.
     */
    public static void refreshAdBanner(boolean installAds, boolean contentAds, final Activity activity,
                                       String adUnitId, @IdRes final int placeholderId,
                                       @LayoutRes final int installLayout, @LayoutRes final int contentLayout) {
        try {
            if (activity == null || (!installAds && !contentAds))
                return;

            AdLoader.Builder builder = new AdLoader.Builder(activity, adUnitId);

            if (installAds) {
                builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        showAd(activity, placeholderId, installLayout, ad.getHeadline());
                    }
                });
            }

            if (contentAds) {
                builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        showAd(activity, placeholderId, contentLayout, ad.getHeadline());
                    }
                });
            }

            // A failed load leaves the placeholder as it is.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    /**
     * Inflates layoutId, puts the headline into its R.id.ad_headline, and makes it the only child
     * of the placeholder. Nothing happens once the activity is finishing or when the screen has
     * no such placeholder.
     */
    static void showAd(Activity activity, @IdRes int placeholderId, @LayoutRes int layoutId, CharSequence headline) {
        try {
            if (activity == null || activity.isFinishing())
                return;

            FrameLayout frameLayout = (FrameLayout) activity.findViewById(placeholderId);
            if (frameLayout == null)
                return;

            View adView = activity.getLayoutInflater().inflate(layoutId, frameLayout, false);
            TextView txtHeadline = (TextView) adView.findViewById(R.id.ad_headline);
            if (txtHeadline != null)
                txtHeadline.setText(headline);

            frameLayout.removeAllViews();
            frameLayout.addView(adView);
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }
}
