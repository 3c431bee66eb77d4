/*
 * Base scroll listener for a RecyclerView using a LinearLayoutManager; it hides or shows a view by
 * scroll direction and asks the subclass to load more when the end of the list is reached.
 * Subclasses supply the loading, last-page and minimum-size state that gates each request, so
 * loadMoreItems is not called again while isLoading reports true.
 */
package com.ralmerix.unity.mobile.android.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener for Paginations
 */
public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {
    private static String TAG = "PaginationScrollListener";
    private LinearLayoutManager layoutManager;

    public PaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        try {
            // Positive dy means the content moved toward later items; zero, as on a layout pass,
            // changes neither view.
            if (dy > 0) {
                hideView();
            } else if (dy < 0) {
                showShowView();
            }

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            if (!isLoading() && !isLastPage()) {
                // Example: 5 children visible from position 15 in a 20-item list gives 20 >= 20,
                // so the end is reached; a negative first position, as when nothing is laid out,
                // blocks loading, as does a list holding fewer items than getTotalPageCount.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                        && firstVisibleItemPosition >= 0
                        && totalItemCount >= getTotalPageCount()) {
                    loadMoreItems();
                }
            }

        }catch (Exception e){
            AppLogger.d(TAG, "Exception in onScrolled:"+e);
        }

    }



    protected abstract void loadMoreItems();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();

    /**
     * Compared with the adapter's item count, not a page number: loading waits until the list
     * holds at least this many items.
     */
    public abstract int  getTotalPageCount();

    public abstract void hideView();

    public abstract void showShowView();

}
