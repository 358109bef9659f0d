/*
 * Tracks a list view's scroll position and sets the public isLoadAvaiable flag when the user nears
 * the end, so a caller polling it can load the next page. The flag is true only for the onScroll
 * call that triggers it, and cannot trigger again until the item count grows.
 */
package com.miriria.lib.data;

import android.widget.AbsListView;

import java.util.List;

public class LazyPagingScrollListener implements AbsListView.OnScrollListener {

	private int visibleThreshold = 5;
	private int previousTotal = 0;
	private boolean loading = true;
	List<?> list = null;
	int maxPage = 0;

	public LazyPagingScrollListener(List<?> list, int PageSize){
		this.list = list;
		maxPage = PageSize;
	}
	
	public Boolean isLoadAvaiable = false;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(list.size() < maxPage)
			return;
		
		if (loading) {
			if (totalItemCount > previousTotal) {
				loading = false;
				isLoadAvaiable = false;
				previousTotal = totalItemCount;
			}
		}
		// Example: total 20, visible 8, first 8 gives 20 - 8 = 12 <= 13, so a load is signalled.
		if (!loading
				&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			loading = true;
			isLoadAvaiable = true;
			
		}else
			isLoadAvaiable = false;
	}

}
