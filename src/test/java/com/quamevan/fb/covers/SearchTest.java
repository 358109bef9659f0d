/*
 * Checks the home screen's toolbar search from typing to opening a detail screen. It waits for the
 * search item to appear, sets mixed-case queries and reads the suggestion cursor, whose column 1
 * holds each name. It then calls the suggestion list's click listener directly and inspects the
 * activity start the shadow records. Each query is followed by idling the main looper so that
 * queued work filling the suggestions has run before the cursor is read.
 */
package com.quamevan.fb.covers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends AppTestBase {
    /** J11: the toolbar search appears once names load, filters them in any case, and a tapped suggestion opens its detail. */
    @Test
    public void searchFiltersNamesAndOpensDetail() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Polls because the search item is expected to become visible only after the names load;
        // the action view is fetched only once the item is there.
        waitFor(() -> {
            MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
            return item != null && item.isVisible();
        });
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // Passing false only changes the query text without submitting it, so the mixed-case text
        // tests case-insensitive filtering of the suggestions.
        search.setQuery("sUnSeT", false);
        shadowOf(Looper.getMainLooper()).idle();
        Cursor rows = search.getSuggestionsAdapter().getCursor();
        // Exactly 15 names must contain "sunset", and the loop then checks that every row really
        // does.
        assertEquals(15, rows.getCount());
        while (rows.moveToNext())
            assertTrue(rows.getString(1), rows.getString(1).toLowerCase().contains("sunset"));

        search.setQuery("dEsErT", false);
        shadowOf(Looper.getMainLooper()).idle();
        rows = search.getSuggestionsAdapter().getCursor();
        int tapped = -1;
        while (rows.moveToNext()) {
            assertTrue(rows.getString(1), rows.getString(1).toLowerCase().contains("desert"));
            if (rows.getString(1).equals("Desert Rally"))
                tapped = rows.getPosition();
        }
        assertTrue("no Desert Rally among " + rows.getCount(), tapped >= 0);
        AutoCompleteTextView text = search.findViewById(R.id.search_src_text);
        // Passes null parent and view, the found row's position and 20314 as the item id, so the
        // listener must work from the position and id alone; the detail intent must then carry
        // photoId 20314 and albumId 1453.
        text.getOnItemClickListener().onItemClick(null, null, tapped, 20314);

        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(20314, detail.getIntExtra("photoId", 0));
        assertEquals(1453, detail.getIntExtra("albumId", 0));
    }
}
