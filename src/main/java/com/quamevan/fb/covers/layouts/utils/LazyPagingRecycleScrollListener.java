package com.quamevan.fb.covers.layouts.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quamevan.fb.covers.common.Keys;

/**
 * RecyclerView counterpart of com.miriria.lib.data.LazyPagingScrollListener: onLoadMore runs once
 * when the first visible row comes within visibleThreshold of the end, and not again until the
 * item count grows. onHide and onShow follow the scroll direction past HIDE_THRESHOLD pixels.
 * Works with a GridLayoutManager too, since it extends LinearLayoutManager.
 */
public abstract class LazyPagingRecycleScrollListener extends RecyclerView.OnScrollListener {
    private static final int HIDE_THRESHOLD = 20;

    private int visibleThreshold = 5;
    private int previousTotal = 0;
    private boolean loading = true;

    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    private RecyclerView.Adapter<?> lastAdapter = null;
    private final LinearLayoutManager layoutManager;

    public LazyPagingRecycleScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        try {
            checkLoadMore(recyclerView);
            checkHideShow(dy);
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    private void checkLoadMore(RecyclerView recyclerView) {
        if (layoutManager == null)
            return;

        // A new adapter (a reload) starts the counting over.
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != lastAdapter) {
            lastAdapter = adapter;
            previousTotal = 0;
            loading = true;
        }

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        if (totalItemCount <= 0 || firstVisibleItem == RecyclerView.NO_POSITION)
            return;

        // Loading stays set until the list grows past previousTotal.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }

        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            loading = true;
            // The caller may append one loading row; that row alone is not the next page.
            previousTotal = totalItemCount + 1;
            onLoadMore();
        }
    }

    private void checkHideShow(int dy) {
        // Only movement in the direction that would change the state is summed.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }

        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            controlsVisible = false;
            scrolledDistance = 0;
            onHide();
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            controlsVisible = true;
            scrolledDistance = 0;
            onShow();
        }
    }

    public abstract void onLoadMore();

    public abstract void onHide();

    public abstract void onShow();
}
