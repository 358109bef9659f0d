/*
 * Builds the remove-ads screen, wires its button to a billing flow for one sku, and reports the
 * outcome in the status text and a snackbar. Control runs from onCreate (layout, then super, then
 * title and init) to a button tap, which calls purchase. The billing answer comes back through a
 * listener and is replayed on the UI thread into onPurchaseResult. A paid result stores the flag
 * in SharedPreferencesUtil, which init reads on the next visit to show the screen as already done
 * with the button disabled.
 */
package com.quamevan.fb.covers;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.quamevan.fb.covers.common.CommonActivity;
import com.quamevan.fb.covers.common.Keys;
import com.quamevan.fb.covers.common.SharedPreferencesUtil;
import com.quamevan.fb.covers.common.UIUtil;

/**
 * Offers to remove the ads by one purchase. Only a paid answer from the billing client for this
 * sku turns the ads off; any other answer leaves everything as it was.
 */
public class RemoveAdsActivity extends CommonActivity {
    /**
     * The same sku is sent to the billing flow and compared against the sku in the answer.
     */
    static final String SKU_REMOVE_ADS = "remove_ads";

    // Shared billing client; the stand-in answers unpaid.
    static BillingClient billingClient = new BillingClient();

    TextView txtStatus;
    Button btnRemoveAds;
    View mainlayout;

    /**
     * Returns false when the layout cannot be inflated; an out-of-memory error is dropped
     * unreported and other failures go to Keys.reportCrash.
     */
    boolean setContentView() {
        try {
            setContentView(R.layout.activity_remove_ads);
        } catch (OutOfMemoryError err) {
            return false;
        } catch (Exception e) {
            Keys.reportCrash(e);
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout goes in before super.onCreate, so CommonActivity finds the toolbar.
        if (!setContentView()) {
            // Android requires super.onCreate before the activity finishes, even when the screen
            // is abandoned.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // A failure past this point leaves the screen open, possibly without its button listener.
        try {
            super.onCreate(savedInstanceState);
            setTitleTB(getString(R.string.remove_ads_title));
            init();
        } catch (OutOfMemoryError err) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    /**
     * When the flag is already stored, the button starts out disabled, so a second purchase cannot
     * be launched.
     */
    void init() {
        mainlayout = findViewById(R.id.mainlayout);
        txtStatus = (TextView) findViewById(R.id.txtRemoveAdsStatus);
        btnRemoveAds = (Button) findViewById(R.id.btnRemoveAds);
        btnRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchase();
            }
        });
        if (SharedPreferencesUtil.getRemoveAds(this)) {
            showRemoved(getString(R.string.remove_ads_already));
        }
    }

    void purchase() {
        try {
            billingClient.launchBillingFlow(this, SKU_REMOVE_ADS, new BillingClient.PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(final int responseCode, final String sku) {
                    // onPurchaseResult touches views, so the answer is posted to the UI thread
                    // whatever thread delivered it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPurchaseResult(responseCode, sku);
                        }
                    });
                }
            });
        } catch (OutOfMemoryError err) {
        } catch (Exception e) {
            Keys.reportCrash(e);
            // A flow that cannot even start is shown to the user as a purchase that was not
            // completed.
            showNotCompleted();
        }
    }

    /**
     * Only OK for this sku (or an answer that names no sku) counts as paid.
     */
    void onPurchaseResult(int responseCode, String sku) {
        try {
            // For example, OK with "remove_ads" or with a null sku counts as paid, while OK with
            // another sku, or any other response code, does not.
            boolean paid = responseCode == BillingClient.OK
                    && (sku == null || SKU_REMOVE_ADS.equals(sku));
            if (paid) {
                // The flag is saved before the views change, so a later failure in the UI steps
                // still leaves the ads off.
                SharedPreferencesUtil.setRemoveAds(this, true);
                showRemoved(getString(R.string.remove_ads_done));
                UIUtil.showToastSuccess(mainlayout, getString(R.string.remove_ads_done), false);
            } else {
                showNotCompleted();
            }
        } catch (OutOfMemoryError err) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    void showRemoved(String message) {
        // The views can still be null when onCreate failed before init ran.
        if (txtStatus != null)
            txtStatus.setText(message);
        if (btnRemoveAds != null)
            btnRemoveAds.setEnabled(false);
    }

    /**
     * The button stays enabled here, so the user can try again.
     */
    void showNotCompleted() {
        String message = getString(R.string.remove_ads_not_completed);
        if (txtStatus != null)
            txtStatus.setText(message);
        UIUtil.showToastError(mainlayout, message, false);
    }
}
