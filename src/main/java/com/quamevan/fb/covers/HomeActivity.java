/*
 * Hosts the app's main screen: a toolbar with a navigation drawer, a row of tabs kept in step with
 * a ViewPager of list pages, a native ad banner, and a request for external storage write
 * permission. onCreate inflates the layout before anything else and finishes the activity if that
 * fails; otherwise it builds the drawer, the tabs and pager, the ads and the permission check, in
 * that order. The tab row and the pager drive each other through two listeners, so a swipe selects
 * the matching tab and a tab tap moves the pager. Drawer items are routed back to this activity,
 * and Back exits only when pressed twice within two seconds.
 */
package com.quamevan.fb.covers;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quamevan.fb.covers.adapter.PagerAdapter;
import com.quamevan.fb.covers.ads.AdNative;
import com.quamevan.fb.covers.common.CommonActivity;
import com.quamevan.fb.covers.common.Keys;
import com.quamevan.fb.covers.common.UIUtil;

/**
 * Registers itself as the drawer's item listener in loadDrawMenu, so every drawer tap arrives in
 * onNavigationItemSelected.
 */
public class HomeActivity extends CommonActivity implements NavigationView.OnNavigationItemSelectedListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Request code sent with the storage permission request in checkPermision.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    LinearLayout mainlayout;
    /**
     * Refers to this activity; used as the Context for dialogs and for the Keys helper calls.
     */
    Context ctx = HomeActivity.this;
    /**
     * Set by the first Back press and cleared by a delayed task 2000 ms later; while it is true,
     * the next Back press leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Builds seven tabs but adds six or seven: category at position 0, the optional tWhenShow tab
     * at 1 when Keys.checkWhenShow() is true, then random, vote, new, down and favorite. With the
     * optional tab the count is 7 (random at 2); without it the count is 6 (random at 1).
     */
    void initTabs() {
        try {
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            TabLayout.Tab tCategory = tabLayout.newTab();
            tCategory.setText(Keys.getTypeSr(Keys.SortCategory, ctx));
            TabLayout.Tab tNew = tabLayout.newTab();
            tNew.setText(Keys.getTypeSr(Keys.SortNew, ctx));
            TabLayout.Tab tRandom = tabLayout.newTab();
            tRandom.setText(Keys.getTypeSr(Keys.SortRandom, ctx));
            TabLayout.Tab tVote = tabLayout.newTab();
            tVote.setText(Keys.getTypeSr(Keys.SortVote, ctx));
            TabLayout.Tab tDown = tabLayout.newTab();
            tDown.setText(Keys.getTypeSr(Keys.SortDown, ctx));
            TabLayout.Tab tFavorite = tabLayout.newTab();
            tFavorite.setText(Keys.getTypeSr(Keys.SortFavorite, ctx));
            TabLayout.Tab tWhenShow = tabLayout.newTab();
            tWhenShow.setText(Keys.getTypeSr(Keys.SortFBCover, ctx));

            tabLayout.addTab(tCategory);
            // Inserting the optional tab here shifts every later tab one position to the right.
            if (Keys.checkWhenShow())
                tabLayout.addTab(tWhenShow);
            tabLayout.addTab(tRandom);
            tabLayout.addTab(tVote);
            tabLayout.addTab(tNew);
            tabLayout.addTab(tDown);
            tabLayout.addTab(tFavorite);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            // Set up the ViewPager with the sections adapter.
            viewPager = (ViewPager) findViewById(R.id.pager);
            // Follows user swipes: whenever a page becomes current, the tab at the same index is
            // selected.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    tabLayout.getTabAt(position).select();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The adapter receives the tab count, so it must be created after every addTab call
            // above; otherwise the page count and the tab count would differ.
            final PagerAdapter adapter = new PagerAdapter
                    (getSupportFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(adapter);

            // Moves the pager to the tapped tab's index; together with the page listener this
            // keeps both views on the same position.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // Position 1 is the optional tab when it is shown, otherwise the tRandom tab. The
            // pager and the tab are both set so neither waits on the other's listener.
            viewPager.setCurrentItem(1);
            tabLayout.getTabAt(1).select();
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            // An OutOfMemoryError is dropped silently here, while any other exception is reported
            // through Keys.reportCrash; either way the screen stays open with whatever tabs were
            // added.
            Keys.reportCrash(ex);
        }
    }

    /**
     * Does nothing when Keys.checkIsAds reports ads are off. Otherwise it initializes the ads SDK
     * with the app id and then loads the banner.
     */
    void startAds() {
        if (!Keys.checkIsAds(this)) {
            return;
        }

        MobileAds.initialize(this, getString(R.string.ad_app_id));
        loadAdNA();
    }

    void loadAdNA() {
        AdNative.refreshAdBanner(true, true, this, getString(R.string.ad_id_na_1), R.id.fl_adplaceholder, R.layout.ad_app_install_banner, R.layout.ad_content_banner);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            releaseData();
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
        }
    }

    /**
     * Returns true only when the activity_home layout inflated without throwing; onCreate uses the
     * result to decide whether to continue or to finish.
     */
    boolean setContentView() {
        boolean check = false;
        try {
            setContentView(R.layout.activity_home);
            check = true;
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
        return check;
    }

    void checkPermision() {
        try {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean allow = permissionCheck == PackageManager.PERMISSION_GRANTED;
            if (!allow) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. On failure, super.onCreate is still called
        // before finish, because an activity must call through to super.onCreate in every path.
        if (!setContentView()) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        try {
            super.onCreate(savedInstanceState);
            // Every step from here on looks up views in the layout inflated above.
            loadDrawMenu();
            initTabs();
            startAds();
            checkPermision();

            // Analytics tracking
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    void showContactUs() {
        // The OK button's listener is empty; the dialog closes itself when the button is pressed.
        new AlertDialog.Builder(ctx)
                .setTitle(getString(R.string.contact_us))
                .setMessage(ctx.getString(R.string.str_contact_us))
                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setIcon(R.drawable.ic_contact_mail_black_24dp).show();
    }

    /**
     * Moves the pager, which triggers the page listener to select the matching tab, and then
     * closes the drawer on its start side.
     */
    void selectTab(int position) {
        viewPager.setCurrentItem(position);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Returning true marks the tapped item as selected. Ids not matched below fall to the last
        // branch, which has no effect.
        if (id == R.id.nav_app_boxce) {
            Keys.openApp(ctx, "'Boxce'", "com.tgames.Boxce");
        } else if (id == R.id.nav_app_curly) {
            Keys.openApp(ctx, "'Curly Ball'", "com.tgames.curly");
        } else if (id == R.id.nav_rate_us) {
            Keys.showRateUs(ctx);
        } else if (id == R.id.nav_coc_maps_app) {
            Keys.openApp(ctx, "'Maps for Clash of Clans'", "com.quamevan.coc.maps");
        } else if (id == R.id.nav_more_app) {
            Keys.showMoreAPP(ctx);
        } else if (id == R.id.nav_remove_ads) {
            Intent it = new Intent(this, RemoveAdsActivity.class);
            startActivity(it);
        } else {
            item.getOrder();
        }

        return true;
    }

    /**
     * The toolbar is installed as the action bar before the toggle is built, so the toggle's
     * indicator appears on it; syncState aligns the indicator with the drawer's current open or
     * closed state.
     */
    void loadDrawMenu() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            // The menu is cleared before inflating so that repeated calls do not duplicate the
            // items. A null tint list keeps the icons in their own colors. Unlike the other setup
            // methods, exceptions here are dropped without a report.
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.activity_main_drawer);
            navigationView.setNavigationItemSelectedListener(this);
            navigationView.setItemIconTintList(null);
        } catch (OutOfMemoryError ex) {
        } catch (Exception ex) {
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds one fixed string entry, so the outgoing bundle is never empty when the superclass
        // saves into it.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    private void releaseData() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try {
            // Example: a press at 0 s sets the flag and shows a toast; a second press at 1.5 s
            // exits. If the second press comes at 2.5 s, the delayed task has already cleared the
            // flag, so that press counts as a first press again.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            UIUtil.showToastInfo(tabLayout, getString(R.string.doubleBackToExitPressedOnce), false);
            // The Handler is created on the UI thread, so the reset runs there too and does not
            // race with later Back presses.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } catch (Exception ex) {
        }
    }
}
