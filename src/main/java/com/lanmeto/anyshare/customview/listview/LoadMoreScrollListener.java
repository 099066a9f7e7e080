/*
 * Turns scroll-state changes into load-more requests and scroll callbacks. At idle with the footer
 * enabled, the last row visible, no load running and hasMoreData set, it shows the footer and
 * starts a load if a loadMoreListener exists. Every other idle, touch-scroll and fling state goes
 * to scrollStateListener.
 */
package com.lanmeto.anyshare.customview.listview;

import android.widget.AbsListView;

/**滑动监听事件*/
class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    final LoadMoreListView loadMoreListView;
    LoadMoreScrollListener(LoadMoreListView listview) { loadMoreListView = listview; }
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        switch (scrollState)
        {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Example: with getCount() of 21, the last visible position must be 20 for a load
                // to start.
                if ((loadMoreListView.footerEnabled) && (loadMoreListView.getLastVisiblePosition() == -1 + loadMoreListView.getCount()) && !loadMoreListView.isLoading && loadMoreListView.hasMoreData)
                {
                    loadMoreListView.setFooterVisible(true);
                    // Without a loadMoreListener the footer is shown, but isLoading stays false
                    // and onIdle is not called either.
                    if (loadMoreListView.loadMoreListener != null)
                    {
                        // isLoading is set before the callback and never cleared here, so later
                        // idle states cannot start a second load until other code resets it.
                        loadMoreListView.isLoading = true;
                        loadMoreListView.loadMoreListener.onLoadMore();
                        return;
                    }
                }
                else
                {
                    if(loadMoreListView.scrollStateListener != null)
                        loadMoreListView.scrollStateListener.onIdle();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if(loadMoreListView.scrollStateListener != null)
                    loadMoreListView.scrollStateListener.onTouchScroll();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                if(loadMoreListView.scrollStateListener != null)
                    loadMoreListView.scrollStateListener.onFling();
                break;

            default:
                break;
        }
    }
}
