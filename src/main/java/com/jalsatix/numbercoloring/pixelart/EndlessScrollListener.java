package com.jalsatix.numbercoloring.pixelart;

import android.util.Log;
import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // Index of the current page
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = true;
    private int lastCount = 0;

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,

                         final int totalItemCount) {

        // Fires on every scroll callback while within visibleThreshold items of the end; repeats
        // are not filtered, so onLoadMore must handle repeated calls.
        if (firstVisibleItem
                + visibleItemCount + visibleThreshold >= totalItemCount) {
            Log.i("onScroll", firstVisibleItem + " + " + visibleItemCount + " + " + visibleThreshold + "  " + totalItemCount);
            // currentPage never advances here, so the page passed is always 1.
            onLoadMore(currentPage + 1, totalItemCount);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    // Defines the process for actually loading more data based on page
    public abstract boolean onLoadMore(int page, int totalItemsCount);
}
