package com.dralatia.helpers;

import android.widget.AbsListView;

/**
 * Endless scrolling for the hotel list: once the last visible row comes within visibleThreshold
 * rows of the end, onLoadMore asks for the next batch. It starts in the loading state, so the
 * list's first growth counts as a batch having arrived, and it asks again only after the list has
 * grown.
 */
public abstract class PullThreeScrollListener implements AbsListView.OnScrollListener {

    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A shrinking count means the list was replaced, so paging starts over.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }
        // The list grew, so the batch asked for has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            onLoadMore(currentPage + 1, totalItemCount);
            loading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
