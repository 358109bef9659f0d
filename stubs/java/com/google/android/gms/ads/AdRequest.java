// Stand-in for Google Mobile Ads' AdRequest (not served here): an ad request that carries
// nothing the stand-in uses; every load made with it answers no fill.
package com.google.android.gms.ads;

public final class AdRequest {

    /** Error code passed to AdListener.onAdFailedToLoad when no ad is available. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        /** No server is asked, so the agent is not needed. */
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
