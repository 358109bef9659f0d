/*
 * Checks the home screen's drawer actions, the double-back exit, the remove-ads purchase and the
 * rating prompt. The helpers build HomeActivity with storage permission granted, select drawer
 * items through the activity's listener, and drain the main looper after each step. A stub
 * BillingClient is put into the static RemoveAdsActivity.billingClient for each purchase attempt
 * and restored in a finally block, because that static field outlives the test. The rating test
 * resets the library's singleton by reflection and clears its preferences, so the launch count
 * starts from one.
 */
package com.quamevan.fb.covers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.quamevan.fb.covers.common.Keys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import hotchemi.android.rate.AppRate;

public class DrawerAndAdsTest extends AppTestBase {
    /**
     * Runs the tasks that are due on the main looper without moving the clock forward, so delayed
     * work stays pending.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static HomeActivity home() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /**
     * Calls the activity's drawer listener with the real menu item, as a tap on the drawer would,
     * and then lets the queued work run.
     */
    static void pick(HomeActivity home, int id) {
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(id));
        idle();
    }

    /**
     * Searches the view tree depth first and returns true at the first TextView whose text matches
     * exactly. The loop's instanceof check skips children of views that are not groups.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text))
                return true;
        return false;
    }

    /** J12: each drawer app, rate us and more apps shows its dialog, whose positive button opens the store. */
    @Test
    public void drawerDialogsOpenStore() {
        HomeActivity home = home();
        // The item, title and store-page arrays are matched by index, so all three must stay the
        // same length and order.
        int[] items = {R.id.nav_app_boxce, R.id.nav_app_curly, R.id.nav_coc_maps_app, R.id.nav_rate_us, R.id.nav_more_app};
        String[] titles = {"'Boxce'", "'Curly Ball'", "'Maps for Clash of Clans'", home.getString(R.string.rate_us), home.getString(R.string.more_app)};
        String[] pages = {"details?id=com.tgames.Boxce", "details?id=com.tgames.curly", "details?id=com.quamevan.coc.maps",
                "details?id=com.quamevan.fb.covers", "search?q=pub:SampleDev"};
        for (int i = 0; i < items.length; i++) {
            pick(home, items[i]);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(titles[i], ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
            // Nothing may be started before the positive button is pressed.
            assertNull(shadowOf(home).getNextStartedActivity());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            Intent store = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://" + pages[i], store.getDataString());
        }
    }

    /** J12: back once shows the hint and stays; a second back within 2 s exits, but not after 2 s. */
    @Test
    public void backTwiceWithinTwoSecondsExits() {
        HomeActivity home = home();
        String hint = home.getString(R.string.doubleBackToExitPressedOnce);
        // The first back only shows the hint. After 2.1 s the window has passed, so the next back
        // counts as a first press again. The third, 1.5 s later, falls inside the new window and
        // finishes the activity.
        home.onBackPressed();
        idle();
        assertFalse(home.isFinishing());
        assertTrue(shows(home.getWindow().getDecorView(), hint));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * Answers launchBillingFlow at once with a fixed code. A null sku echoes the item that was
     * requested, while any other value reports a different item. This lets the test produce a
     * cancelled purchase, a wrong item or a paid one.
     */
    static class Billing extends BillingClient {
        final int code;
        final String sku;

        Billing(int code, String sku) {
            this.code = code;
            this.sku = sku;
        }

        @Override
        public void launchBillingFlow(Activity activity, String sku, PurchasesUpdatedListener listener) {
            listener.onPurchasesUpdated(code, this.sku == null ? sku : this.sku);
        }
    }

    /**
     * Builds a fresh DetailActivity and a fresh home screen and reports whether any of them made
     * an interstitial ad, so it reflects the ad setting at the moment of creation.
     */
    static boolean adsRequested() {
        Intent photo = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("photoId", 30001).putExtra("albumId", 1454);
        boolean any = Robolectric.buildActivity(DetailActivity.class, photo).setup().get().mInterstitialAd != null;
        for (Fragment f : home().getSupportFragmentManager().getFragments())
            any |= f instanceof ListFragment && ((ListFragment) f).mInterstitialAd != null;
        return any;
    }

    /** J13: the drawer opens RemoveAdsActivity; only a paid answer for its item turns the ads off on every screen. */
    @Test
    public void removeAdsOnlyWhenPaid() {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = home();
        pick(home, R.id.nav_remove_ads);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(RemoveAdsActivity.class.getName(), open.getComponent().getClassName());
        RemoveAdsActivity screen = Robolectric.buildActivity(RemoveAdsActivity.class, open).setup().get();
        TextView status = screen.findViewById(R.id.txtRemoveAdsStatus);
        View buy = screen.findViewById(R.id.btnRemoveAds);
        // The client already installed serves as the first unpaid case and is put back afterwards.
        BillingClient standIn = RemoveAdsActivity.billingClient;
        try {
            for (BillingClient unpaid : new BillingClient[]{standIn, new Billing(BillingClient.USER_CANCELED, null),
                    new Billing(BillingClient.OK, "other_item")}) {
                RemoveAdsActivity.billingClient = unpaid;
                // Clearing the status makes each pass prove that the message was written again.
                status.setText("");
                buy.performClick();
                idle();
                assertEquals(screen.getString(R.string.remove_ads_not_completed), status.getText().toString());
                assertTrue(Keys.checkIsAds(app));
            }
            assertTrue(adsRequested());

            // Only an OK answer for the same item that was requested counts as paid.
            RemoveAdsActivity.billingClient = new Billing(BillingClient.OK, null);
            buy.performClick();
            idle();
        } finally {
            RemoveAdsActivity.billingClient = standIn;
        }
        assertEquals(screen.getString(R.string.remove_ads_done), status.getText().toString());
        assertFalse(buy.isEnabled());
        assertFalse(Keys.checkIsAds(app));
        assertFalse(adsRequested());
        // A new screen built from the same intent reports the purchase as already made, so the
        // state outlives the activity instance.
        RemoveAdsActivity again = Robolectric.buildActivity(RemoveAdsActivity.class, open).setup().get();
        assertEquals(screen.getString(R.string.remove_ads_already), ((TextView) again.findViewById(R.id.txtRemoveAdsStatus)).getText().toString());
    }

    /** J14: the rating prompt shows from a CommonActivity once the library's install-days and launch-count conditions hold, not before. */
    @Test
    public void ratingPromptOnlyOnceConditionsMet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AppRate keeps one instance per process, bound to the first test's application: start afresh as a new process does.
        Field single = AppRate.class.getDeclaredField("singleton");
        single.setAccessible(true);
        single.set(null, null);
        // Clearing the library's preferences and calling onCreate again records a fresh install
        // with one launch, which the next assertion confirms.
        app.getSharedPreferences("android_rate_pref_file", 0).edit().clear().commit();
        app.onCreate();
        assertEquals(1, app.getSharedPreferences("android_rate_pref_file", 0).getInt("android_rate_launch_times", 0));

        // With a brand-new install and a single launch, showing an activity must not bring up the
        // prompt.
        Robolectric.buildActivity(RemoveAdsActivity.class).setup();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Backdates the install by ten days plus a minute and sets ten launches, which is enough
        // for the prompt on the next activity, as the assertions below show.
        app.getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 10 * 86400000L - 60000)
                .putInt("android_rate_launch_times", 10).commit();
        Robolectric.buildActivity(RemoveAdsActivity.class).setup();
        idle();
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no rating prompt", prompt);
        assertTrue(prompt.isShowing());
        assertEquals("Rate this app", shadowOf(prompt).getTitle().toString());
    }
}
