/*
 * Decides when a scrolling list needs its next page: onScroll compares each scroll position with
 * the last item count and a loading flag, and calls onLoadMore as the list end nears.
 */
package com.dorlebex.sdk.api.ui_views;

public abstract class RecycleEndlessScrollListener {

    private int visibleThreshold = 5;

    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int startingPageIndex = 0;

    public RecycleEndlessScrollListener() {
    }

    public RecycleEndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public RecycleEndlessScrollListener(int visibleThreshold, int startPage) {
        this.visibleThreshold = visibleThreshold;
        this.startingPageIndex = startPage;
        this.currentPage = startPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // A smaller count means the list was replaced, so paging restarts from the starting index.
        if (totalItemCount < previousTotalItemCount) {

            currentPage = startingPageIndex;
            previousTotalItemCount = totalItemCount;

            if (totalItemCount == 0) {
                loading = true;
            }
        }

        // Loading starts true, so the first growth of the count advances the page and clears the
        // flag.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }

        // With threshold 5, 20 items, 10 visible and first visible 5, 20-10=10 <= 5+5, so the next
        // page is requested.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    /**
     * Also moves the starting index, so a later shrink resets to this page.
     */
    public void setCurrentPageAndCount(int currentPage, int currentItemCount) {
        this.currentPage = currentPage;
        this.startingPageIndex = currentPage;
    }
}
