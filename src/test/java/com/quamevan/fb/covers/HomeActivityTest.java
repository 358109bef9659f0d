/*
 * Checks the home screen's tabs against the backend: their titles, the photo grids with paging and
 * pull-to-refresh, the error and offline views, the album screen and the favourites tab. The
 * helpers find the visible ListFragment by its user-visible hint and select tabs, then wait until
 * rows are laid out. They also scroll a grid until a second page arrives, fire the refresh
 * listener by reflection, tap grid cells with raw touch events and add favourites with a POST to
 * the backend. Paged lists start at 200 rows and grow to 230 with the next page. Glide is torn
 * down after each test so no load carries over.
 */
package com.quamevan.fb.covers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quamevan.fb.covers.common.Global;
import com.quamevan.fb.covers.layouts.parser.AlbumParser;
import com.quamevan.fb.covers.common.Keys;
import com.quamevan.fb.covers.layouts.models.Photo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeActivityTest extends AppTestBase {
    /**
     * Each test sets this itself; current and shown read it, so it must be built before they are
     * called.
     */
    HomeActivity home;

    /** Glide's engine outlives the test; a load left in flight would hang the same URL in the next test. */
    @After
    public void dropGlide() {
        Glide.tearDown();
    }

    /** J1: toolbar title, the seven tabs in initTabs order, pager on position 1. */
    @Test
    public void opensWithTitleTabsAndPagerOnSecondTab() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("FB Covers", text(home.findViewById(R.id.toolbar_title)));
        TabLayout tabs = home.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        assertEquals(List.of("Categories", "FB Covers", "Random", "Most Voted", "New", "Most Downloaded", "Favorites"), titles);
        assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    /** J2: FB Covers and Most Voted tabs in their sorts with thumbnails; one more page to 230; pull refresh; tap opens detail. */
    @Test
    public void photoTabsShowSortedPagesRefreshAndOpenDetail() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListFragment f = shown(1);
        RecyclerView grid = f.listViewRecycle;
        // The vote and download counts are shown in short form, such as "1.4k".
        assertCell(grid.getChildAt(0), "Autumn Meadow", "1.4k", "2.5k");
        waitFor(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.thumbnail)).getDrawable() != null);

        // Finding 230 distinct ids among the 230 rows shows the second page added no duplicates.
        pageToEnd(grid, 230);
        assertEquals(230, distinctIds(f.listData));
        assertEquals(1454, f.listData.get(229).albumId);

        // A refresh installs a new adapter instead of updating the old one, so the wait compares
        // identity. The list then drops back to the 200 rows of the first page.
        RecyclerView.Adapter<?> paged = grid.getAdapter();
        pull(f.getView());
        waitFor(() -> grid.getAdapter() != paged);
        assertEquals(200, grid.getAdapter().getItemCount());
        assertEquals(30211, f.listData.get(0).id);

        // Scrolling back to the top makes sure row 1 has a bound view holder, which tap needs.
        grid.scrollToPosition(0);
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        tap(grid, 1);
        Photo p = f.listData.get(1);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(p.id, detail.getIntExtra("photoId", 0));
        assertEquals(1454, detail.getIntExtra("albumId", 0));
        // The image URL is the album folder, the album id, a slash and the picture name.
        assertEquals(Keys.Folder_Name_ImgAlbum + "1454/" + p.picture, detail.getStringExtra("imgUrl"));
        assertEquals("FB Covers", detail.getStringExtra("catName"));

        RecyclerView voted = shown(3).listViewRecycle;
        assertCell(voted.getChildAt(0), "Misty River", "2.9k", "6.2k");
        assertEquals(200, voted.getAdapter().getItemCount());
    }

    /** J2: nothing loads with the backend down, so the error view shows; reload fills the grid once it is back. */
    @Test
    public void unreachableBackendShowsErrorViewAndReloads() throws Exception {
        // The backend is restarted in the finally block, so later steps and tests still have a
        // server even when an assertion fails.
        server.stop(0);
        try {
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ListFragment f = current();
            View error = f.getView().findViewById(R.id.errorContent);
            waitFor(() -> error.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, f.getView().findViewById(R.id.swipeRefreshLayout).getVisibility());
        } finally {
            startBackend();
        }
        // The restart leaves the same tab shown, so its reload button can be pressed.
        ListFragment f = current();
        f.getView().findViewById(R.id.btnReloadData).performClick();
        waitFor(() -> f.listViewRecycle.getChildCount() > 0);
        assertEquals(View.GONE, f.getView().findViewById(R.id.errorContent).getVisibility());
        assertEquals(200, f.listViewRecycle.getAdapter().getItemCount());
    }

    /** J2: offline the tab shows the offline view; retry does nothing until the network is back, then loads. */
    @Test
    public void offlineViewRetriesOnceNetworkIsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later in this test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListFragment f = current();
        View v = f.getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.noInternetView).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.swipeRefreshLayout).getVisibility());
        // While offline, retry does nothing: the progress bar stays hidden and no load starts.
        v.findViewById(R.id.btnRegtyNEt).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.progressBar).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        v.findViewById(R.id.btnRegtyNEt).performClick();
        waitFor(() -> f.listViewRecycle.getChildCount() > 0);
        assertEquals(View.GONE, v.findViewById(R.id.noInternetView).getVisibility());
        assertCell(f.listViewRecycle.getChildAt(0), "Autumn Meadow", "1.4k", "2.5k");
    }

    /** J3: albums with counts and covers; tapping one opens CatActivity with name, count, cover, photos, paging and refresh. */
    @Test
    public void categoryOpensAlbumScreenThatPagesAndRefreshes() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView albums = shown(0).listViewRecycle;
        assertEquals(5, albums.getAdapter().getItemCount());
        assertEquals("FB Covers", text(albums.getChildAt(0).findViewById(R.id.name)));
        assertEquals("230 Photos", text(albums.getChildAt(0).findViewById(R.id.count)));
        assertEquals("Nature", text(albums.getChildAt(1).findViewById(R.id.name)));
        assertEquals("20 Photos", text(albums.getChildAt(1).findViewById(R.id.count)));
        // The parser is called directly here; a category id with no albums yields an empty list.
        assertTrue(AlbumParser.getListAlbumByCatId(99).isEmpty());
        waitFor(() -> ((ImageView) albums.getChildAt(0).findViewById(R.id.imageCover)).getDrawable() != null);

        tap(albums, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CatActivity.class.getName(), next.getComponent().getClassName());
        // Besides starting the screen, the tap leaves the chosen album in Global.album.
        assertEquals(1454, Global.album.id);

        CatActivity cat = Robolectric.buildActivity(CatActivity.class, next).setup().get();
        RecyclerView grid = cat.findViewById(R.id.listViewRecycle);
        waitFor(() -> grid.getChildCount() > 0);
        // The album screen adds " Wallpapers" to the album name: "FB Covers" becomes "FB Covers
        // Wallpapers".
        assertEquals("FB Covers Wallpapers", text(cat.findViewById(R.id.txtName)));
        assertEquals("230 Photos", text(cat.findViewById(R.id.txtCount)));
        assertCell(grid.getChildAt(0), "Autumn Meadow", "1.4k", "2.5k");
        waitFor(() -> ((ImageView) cat.findViewById(R.id.imageCover)).getDrawable() != null);

        pageToEnd(grid, 230);
        assertEquals(230, distinctIds(cat.listData));

        RecyclerView.Adapter<?> paged = grid.getAdapter();
        pull(cat.getWindow().getDecorView());
        waitFor(() -> grid.getAdapter() != paged);
        assertEquals(200, grid.getAdapter().getItemCount());
        assertEquals(30211, cat.listData.get(0).id);
    }

    /** J4: favourites tab lists this device's favourites, latest first, and reloads when shown again. */
    @Test
    public void favouritesTabListsFavouritesAndReloadsWhenShown() throws Exception {
        String device = Keys.getDeviceNumber(RuntimeEnvironment.getApplication());
        // The favourite is added before the screen is built, so the tab's first load already
        // includes it.
        favourite(30005, device);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListFragment f = shown(6);
        assertEquals(1, f.listViewRecycle.getAdapter().getItemCount());
        assertCell(f.listViewRecycle.getChildAt(0), "Starry Harbor", "2.2k", "8.8k");

        // Switching to another tab and back makes the favourites tab load again, so the favourite
        // added in between appears, newest first.
        shown(5);
        favourite(20105, device);
        ListFragment again = shown(6);
        waitFor(() -> again.listViewRecycle.getAdapter().getItemCount() == 2);
        assertEquals(20105, again.listData.get(0).id);
        assertEquals(30005, again.listData.get(1).id);
    }

    /** J4: with no favourites the tab shows its empty view. */
    @Test
    public void favouritesTabWithNoneShowsEmptyView() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(6).select();
        ListFragment f = current();
        View empty = f.getView().findViewById(R.id.emptyView);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // With no favourites, the tab shows its empty view and never sets an adapter.
        assertNull(f.listViewRecycle.getAdapter());
    }

    /**
     * The pager marks its shown page as user-visible, so that flag picks the selected tab's
     * fragment. The method throws if no ListFragment is marked.
     */
    ListFragment current() {
        for (Fragment x : home.getSupportFragmentManager().getFragments())
            if (x instanceof ListFragment && x.getUserVisibleHint())
                return (ListFragment) x;
        throw new AssertionError("no tab shown");
    }

    /**
     * Selects the tab, then waits until its list exists and has at least one laid-out row before
     * returning the fragment.
     */
    ListFragment shown(int position) throws Exception {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(position).select();
        ListFragment f = current();
        waitFor(() -> f.listViewRecycle != null && f.listViewRecycle.getChildCount() > 0);
        return f;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static void assertCell(View cell, String name, String votes, String downloads) {
        assertEquals(name, text(cell.findViewById(R.id.txtName)));
        assertEquals(votes, text(cell.findViewById(R.id.txtVote)));
        assertEquals(downloads, text(cell.findViewById(R.id.txtDownload)));
    }

    /** Scrolls to the end of the first page, waits for the next, and scrolls to the end again. */
    static void pageToEnd(RecyclerView grid, int total) throws Exception {
        // Scrolling to the last row of the first page triggers the next page. The method then
        // waits for the count to reach the total, scrolls to the final row and waits for it to be
        // bound. The final equality check fails if more rows arrived than expected, for example
        // 200 growing to more than 230.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        waitFor(() -> grid.getAdapter().getItemCount() >= total);
        grid.scrollToPosition(total - 1);
        waitFor(() -> grid.findViewHolderForAdapterPosition(total - 1) != null);
        assertEquals(total, grid.getAdapter().getItemCount());
    }

    /**
     * Counts unique ids; the result equals the list size only if no photo appears twice.
     */
    static int distinctIds(List<Photo> photos) {
        Set<Integer> ids = new HashSet<>();
        for (Photo p : photos)
            ids.add(p.id);
        return ids.size();
    }

    /** Fires the swipe layout's refresh listener, as a pull does. */
    static void pull(View root) throws Exception {
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * The touch coordinates are relative to the grid, taken from the cell's centre, with the up
     * event sent 50 ms after the down. Unlike the viewer tap in the download tests, this one does
     * not idle the looper afterwards.
     */
    static void tap(RecyclerView grid, int position) {
        View child = grid.findViewHolderForAdapterPosition(position).itemView;
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Sends the photo and the device number as a form body, with the field spelled "deviseNumber"
     * to match the backend. Any answer other than 200 fails the test.
     */
    static void favourite(int photoId, String device) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.imagehub.example/PhotoApi/favoritePhoto").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("photoId=" + photoId + "&deviseNumber=" + device).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
