/*
 * Drives DetailActivity end to end against the backend replacement that AppTestBase starts once
 * per class. Tests reach the screen either by tapping a real row in HomeActivity's grid or by
 * building the intent directly, then wait on the main looper until the asynchronous loads fill the
 * views. Results are checked both on screen and by asking the backend directly with this device's
 * number. Because one backend serves every test in the class, the vote and favourite tests undo
 * their toggle before finishing, and the promote test relies on the counters that AppTestBase
 * clears before each test.
 */
package com.quamevan.fb.covers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miriria.lib.helper.Function;
import com.quamevan.fb.covers.common.Global;
import com.quamevan.fb.covers.common.Keys;
import com.quamevan.fb.covers.layouts.models.Photo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class DetailActivityTest extends AppTestBase {
    /**
     * Requests to this host reach the backend replacement through the proxy settings from
     * AppTestBase.
     */
    static final String API = "http://api.imagehub.example/PhotoApi/";

    /**
     * Builds the extras that a grid tap would send: ids, an image URL made from the album folder
     * plus the file name, and the sort category's title.
     */
    static Intent detailIntent(int photoId, int albumId, String picture) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        return new Intent(app, DetailActivity.class).putExtra("photoId", photoId).putExtra("albumId", albumId)
                .putExtra("imgUrl", Keys.getFolderPhoto(albumId) + picture).putExtra("catName", Keys.getTypeSr(Keys.SortNew, app));
    }

    static DetailActivity open(Intent intent) throws Exception {
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The screen counts as open once the name view exists and the other-photos list has an
        // adapter; both are set only after the photo data has loaded.
        waitFor(() -> a.txtName != null && a.listViewOthers.getAdapter() != null);
        return a;
    }

    static RecyclerView homeGrid(HomeActivity home) throws Exception {
        // A one-slot array because the lambda can only change state that lives outside itself
        // through an object.
        RecyclerView[] grid = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments())
                if (f.getUserVisibleHint() && f instanceof ListFragment)
                    grid[0] = ((ListFragment) f).listViewRecycle;
            // Waits for Global.listAlbums as well, since opening a photo from the grid needs the
            // album list.
            return grid[0] != null && grid[0].getChildCount() > 0 && Global.listAlbums != null;
        });
        return grid[0];
    }

    static void tap(RecyclerView rv, int child) {
        View v = rv.getChildAt(child);
        // Taps the centre of the child, in the RecyclerView's own coordinates, since both events
        // are sent to the RecyclerView.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down then an up 30 ms later at the same point reads as a click to the row's touch
        // handling.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
    }

    static List<Photo> items(RecyclerView rv) {
        // Reads the adapter's data field by reflection, which returns the same list the adapter
        // binds from.
        return ReflectionHelpers.getField(rv.getAdapter(), "data");
    }

    static JSONObject backendPhoto(int id) throws Exception {
        String dev = Keys.getDeviceNumber(RuntimeEnvironment.getApplication());
        // The query parameter is spelled deviseNumber, as the backend reads it; sending the device
        // number makes isVote and isFavorite refer to this device.
        return new JSONObject(backend(API + "getPhotoById?photoId=" + id + "&deviseNumber=" + dev));
    }

    static int iconRes(Button b) {
        Drawable d = b.getCompoundDrawables()[0];
        // Takes the left compound drawable and asks its shadow which resource it was made from, so
        // icons compare as resource ids.
        return shadowOf(d).getCreatedFromResId();
    }

    static String text(TextView v) {
        return v.getText().toString();
    }

    static String fmt(int n) {
        // Uses the same formatter the screen uses, so 1821 compares as 1,821.
        return Function.getDoubleStringFormat(n);
    }

    /** J5: a photo tapped in the FB Covers tab shows its detail, image and similar rows; a similar photo and the album open. */
    @Test
    public void photoTappedInHomeTabShowsDetail() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Opening the first row of the first tab is expected to land on a photo of album 1454.
        tap(homeGrid(home), 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        DetailActivity a = open(intent);
        // The image and similar rows load separately from the text, so both are waited for.
        waitFor(() -> a.imageView.getDrawable() instanceof BitmapDrawable && a.listViewClash.getChildCount() > 0);
        assertNotNull(((BitmapDrawable) a.imageView.getDrawable()).getBitmap());

        JSONObject p = backendPhoto(intent.getIntExtra("photoId", 0)).getJSONObject("Photo");
        assertEquals(1454, p.getInt("albumId"));
        assertEquals(p.getString("name"), text(a.txtName));
        assertEquals(p.getString("des"), text(a.txtDes));
        // The backend's view count reads one above the number shown.
        assertEquals(fmt(p.getInt("viewCount") - 1), text(a.txtView));
        assertEquals(fmt(p.getInt("voteCount")), text(a.txt_vote));
        assertEquals(fmt(p.getInt("downCount")), text(a.txtDownload));
        for (Photo s : items(a.listViewClash))
            assertEquals(1454, s.albumId);
        assertTrue(items(a.listViewOthers).size() > 0);

        Photo similar = items(a.listViewClash).get(0);
        tap(a.listViewClash, 0);
        // photoId changes as soon as the tap is handled, but the name changes only after the new
        // photo has loaded, hence the wait.
        assertEquals(similar.id, a.photoId);
        waitFor(() -> text(a.txtName).equals(similar.getName()));

        a.btnCategories.performClick();
        Intent cat = shadowOf(a).getNextStartedActivity();
        assertEquals(CatActivity.class.getName(), cat.getComponent().getClassName());
        // Building CatActivity from the started intent checks that the album id survives the trip.
        assertEquals(1454, Robolectric.buildActivity(CatActivity.class, cat).setup().get().albumId);
    }

    /** J5: an unknown photo shows the error view; reload tries again and a non-cover photo gets the cover row second. */
    @Test
    public void unknownPhotoShowsErrorAndReloadRetries() throws Exception {
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, detailIntent(99999, 1450, "none.jpg")).setup().get();
        // 99999 is an id the backend does not know, which is what brings up the error view.
        waitFor(() -> a.errorContent.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.mapContent.getVisibility());

        // Set before the reload button is clicked so the retry asks for a photo that exists.
        a.photoId = 20005;
        a.findViewById(R.id.btnReloadData).performClick();
        waitFor(() -> a.txtName != null && a.listViewOthers.getAdapter() != null);
        assertEquals(View.GONE, a.errorContent.getVisibility());
        assertEquals("Coral Reef", text(a.txtName));
        // Every other-photos row belongs to album 1454 even though the intent named album 1450.
        for (Photo s : items(a.listViewOthers))
            assertEquals(1454, s.albumId);
        assertTrue(items(a.listViewClash).size() > 0);
    }

    /** J6: the vote button toggles this device's vote on the backend; icon and count follow. */
    @Test
    public void voteButtonTogglesVote() throws Exception {
        DetailActivity a = open(detailIntent(20310, 1453, "car-20310.jpg"));
        assertEquals(R.drawable.ic_star_border_white_18dp, iconRes(a.btnLike));
        a.btnLike.performClick();
        // The button's tag holds the vote state as a Boolean once the backend has answered, so it
        // marks when the toggle is done.
        waitFor(() -> (Boolean) a.btnLike.getTag());
        JSONObject r = backendPhoto(20310);
        assertTrue(r.getBoolean("isVote"));
        // The count goes from 1820 to 1821 and, after the second click, back to 1820, which also
        // returns the shared backend to where it started.
        assertEquals(1821, r.getJSONObject("Photo").getInt("voteCount"));
        assertEquals(R.drawable.ic_star_white_18dp, iconRes(a.btnLike));
        assertEquals(fmt(1821), text(a.txt_vote));

        a.btnLike.performClick();
        waitFor(() -> !(Boolean) a.btnLike.getTag());
        r = backendPhoto(20310);
        assertFalse(r.getBoolean("isVote"));
        assertEquals(1820, r.getJSONObject("Photo").getInt("voteCount"));
        assertEquals(R.drawable.ic_star_border_white_18dp, iconRes(a.btnLike));
        assertEquals(fmt(1820), text(a.txt_vote));
    }

    /** J7: the favourite button toggles the favourite on the backend; the Favourites tab then lists the photo. */
    @Test
    public void favouriteButtonTogglesAndFavouritesTabListsIt() throws Exception {
        DetailActivity a = open(detailIntent(20203, 1452, "love-20203.jpg"));
        assertEquals(R.drawable.ic_favorite_border_white_18dp, iconRes(a.btnFavorite));
        a.btnFavorite.performClick();
        waitFor(() -> (Boolean) a.btnFavorite.getTag());
        assertTrue(backendPhoto(20203).getBoolean("isFavorite"));
        assertEquals(R.drawable.ic_favorite_white_18dp, iconRes(a.btnFavorite));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tabs);
        // The favourites list is the last tab.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        // Scans the visible favourites fragment's data until photo 20203 appears, since the list
        // loads asynchronously.
        waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments())
                if (f.getUserVisibleHint() && f instanceof ListFragment && ((ListFragment) f).isFavorite)
                    for (Photo p : ((ListFragment) f).listData)
                        if (p != null && p.id == 20203)
                            return true;
            return false;
        });

        // Removing the favourite again keeps it out of later tests in this class that use the same
        // backend.
        a.btnFavorite.performClick();
        waitFor(() -> !(Boolean) a.btnFavorite.getTag());
        assertFalse(backendPhoto(20203).getBoolean("isFavorite"));
        assertEquals(R.drawable.ic_favorite_border_white_18dp, iconRes(a.btnFavorite));
    }

    /** J10: the share popup offers share, rate and more apps; share, rate and more apps (with the web fallback) open the right pages. */
    @Test
    public void sharePopupSharesRatesAndOpensMoreApps() throws Exception {
        DetailActivity a = open(detailIntent(20102, 1451, "quote-20102.jpg"));
        // The share row sends the loaded image, so the bitmap must exist before the popup is used.
        waitFor(() -> a.bitmapPhoto != null);
        a.btnShare.performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = d.getRecyclerView();
        // Rows are laid out after the dialog shows, so the wait is for three children, not only
        // three items.
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals(3, rows.getAdapter().getItemCount());

        rows.getChildAt(0).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text and image come wrapped in a chooser.
        assertEquals("\"Stay Humble\" quote", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content Uri from the app's file provider, not as a file path.
        assertEquals("com.quamevan.fb.covers.provider", stream.getAuthority());

        rows.getChildAt(1).performClick();
        assertEquals("market://details?id=com.quamevan.fb.covers", shadowOf(a).getNextStartedActivity().getDataString());
        rows.getChildAt(2).performClick();
        assertEquals("market://search?q=pub:Velmora Studio", shadowOf(a).getNextStartedActivity().getDataString());

        // With activity checks on, starting an intent that nothing can handle throws, as on a
        // device with no store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.browser", "org.browser.View");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // Registers a browser that handles https views, so when the market address fails the web
        // address is what gets started.
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(browser, web);
        rows.getChildAt(2).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Velmora Studio",
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** J14/J15: item opens go straight on, and every second detail view shows the next promote prompt in order. */
    @Test
    public void everySecondDetailViewShowsNextPromotePrompt() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = homeGrid(home);
        // Entry i is the prompt expected on the i+1st opening: null means none, and every second
        // opening shows the next prompt in order until three app prompts have been shown; the
        // tenth shows none.
        String[] prompts = {null, "rate", null, "Maps for Clash of Clans 2018", null, "'Boxce'", null, "'Curly Ball'", null, null};
        // A store package is read only where an app prompt is expected, at indexes 3, 5 and 7.
        String[] stores = {null, null, null, "com.quamevan.coc.maps", null, "com.tgames.Boxce", null, "com.tgames.curly"};
        DetailActivity a = null;
        for (int i = 0; i < prompts.length; i++) {
            // The dialog count before the tap; an opening with no prompt must leave it unchanged.
            int shown = ShadowDialog.getShownDialogs().size();
            // Cycles over the visible rows, so ten openings work with fewer than ten children.
            tap(grid, i % grid.getChildCount());
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertNotNull(intent);
            a = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
            // Lets the prompt, which is posted after the activity starts, appear before checking.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (prompts[i] == null) {
                assertEquals(shown, ShadowDialog.getShownDialogs().size());
            } else if (i == 1) {
                // The rate prompt is checked through its message view, while the app prompts are
                // checked through a MaterialDialog title.
                TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
                assertEquals(a.getString(R.string.str_rate_content), text(msg));
            } else {
                MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
                assertTrue(text(d.getTitleView()).contains(prompts[i]));
                // Ticks the dialog's checkbox and accepts, which must open the store page for that
                // app.
                d.setPromptCheckBoxChecked(true);
                d.getActionButton(DialogAction.POSITIVE).performClick();
                assertEquals("market://details?id=" + stores[i], shadowOf(a).getNextStartedActivity().getDataString());
            }
        }

        // Copied to a final variable so the lambdas below can use it.
        DetailActivity last = a;
        waitFor(() -> last.txtName != null && last.listViewClash.getChildCount() > 0);
        Photo similar = items(last.listViewClash).get(0);
        // After all the prompts, a similar-photo tap on the last screen still loads that photo.
        tap(last.listViewClash, 0);
        assertEquals(similar.id, last.photoId);
        waitFor(() -> text(last.txtName).equals(similar.getName()));
    }
}
