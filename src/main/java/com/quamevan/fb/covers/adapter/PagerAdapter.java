package com.quamevan.fb.covers.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quamevan.fb.covers.ListFragment;
import com.quamevan.fb.covers.common.Keys;

/**
 * One ListFragment per home tab, in the order HomeActivity.initTabs adds the tabs: categories,
 * the FB-cover album (only when Keys.checkWhenShow()), random, most voted, new, most downloaded,
 * favourites.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    private final int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.mNumOfTabs = tabCount;
    }

    /**
     * Sort ids by page position. Read on each call, so it always matches the tab row built from
     * the same Keys.checkWhenShow().
     */
    private static int[] getSorts() {
        if (Keys.checkWhenShow()) {
            return new int[]{Keys.SortCategory, Keys.SortFBCover, Keys.SortRandom, Keys.SortVote,
                    Keys.SortNew, Keys.SortDown, Keys.SortFavorite};
        }
        return new int[]{Keys.SortCategory, Keys.SortRandom, Keys.SortVote,
                Keys.SortNew, Keys.SortDown, Keys.SortFavorite};
    }

    @Override
    public Fragment getItem(int position) {
        int sortId = Keys.SortNew;
        try {
            int[] sorts = getSorts();
            // A position past the known tabs falls back to the new-photos page.
            if (position >= 0 && position < sorts.length)
                sortId = sorts[position];
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
        return ListFragment.newInstance(sortId, sortId == Keys.SortCategory, sortId == Keys.SortFavorite);
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
