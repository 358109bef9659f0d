// Stand-in for the store's in-app billing client (Play billing, not served here): every purchase
// answers BILLING_UNAVAILABLE on the main looper. It never answers a purchase as paid, and has no
// setting that would make it do so.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BillingClient {

    /** The purchase went through (never answered by this stand-in). */
    public static final int OK = 0;
    /** The user backed out of the purchase. */
    public static final int USER_CANCELED = 1;
    /** Billing is not available on this device. */
    private static final int BILLING_UNAVAILABLE = 3;

    /** Answers a purchase request. */
    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, String sku);
    }

    /** Asks to buy sku; the answer, always BILLING_UNAVAILABLE, reaches the listener on the main looper. */
    public void launchBillingFlow(Activity activity, final String sku, final PurchasesUpdatedListener listener) {
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(BILLING_UNAVAILABLE, sku);
            }
        });
    }
}
