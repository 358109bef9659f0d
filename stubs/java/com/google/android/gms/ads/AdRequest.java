// Stand-in for Google Mobile Ads' AdRequest (not served here): an ad request that only carries
// its request agent; every load made with it answers no fill.
package com.google.android.gms.ads;

public final class AdRequest {

    /** Error code passed to AdListener.onAdFailedToLoad when no ad is available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final String requestAgent;

    private AdRequest(Builder builder) {
        this.requestAgent = builder.requestAgent;
    }

    public String getRequestAgent() {
        return requestAgent;
    }

    public static final class Builder {
        private String requestAgent;

        public Builder() {
        }

        public Builder setRequestAgent(String requestAgent) {
            this.requestAgent = requestAgent;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
