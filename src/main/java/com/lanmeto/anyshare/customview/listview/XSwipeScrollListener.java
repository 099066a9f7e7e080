/*
 * Starts a load-more on XSwipeRefreshListView when scrolling stops with the footer row in view,
 * and otherwise relays scroll states to scrollStateListener. A load needs footerEnabled, no
 * refresh or load running, and noMoreData false.
 */
package com.lanmeto.anyshare.customview.listview;

import android.widget.AbsListView;

/**上拉加载更多*/
class XSwipeScrollListener implements AbsListView.OnScrollListener{
    final XSwipeRefreshListView swipeView;
    XSwipeScrollListener(XSwipeRefreshListView view) { swipeView = view; }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Example: 20 data rows plus the footer give getCount() 21, so position 20, the
            // footer, must be the last visible one.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                //滾動到底部，显示footer状态条，並加载更多
                if(swipeView.footerEnabled && swipeView.listView.getLastVisiblePosition() == swipeView.listView.getCount()-1 && !swipeView.refreshing
                        && !swipeView.loadingMore && !swipeView.noMoreData){
                    swipeView.listView.setFooterVisible(true);
                    // Without a listener the footer is shown, but loadingMore stays false and
                    // onIdle is not called.
                    if(swipeView.refreshAndLoadListener != null){//if callback has been bind
                        // Set before the callback, so a synchronous onRefreshComplete inside
                        // onLoadMore still leaves it cleared. Later idle states and pulls see the
                        // load as running.
                        swipeView.loadingMore = true;
                        swipeView.refreshAndLoadListener.onLoadMore();
                    }
                }else if(swipeView.scrollStateListener != null){
                    swipeView.scrollStateListener.onIdle();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if(swipeView.scrollStateListener != null){
                    swipeView.scrollStateListener.onTouchScroll();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                if(swipeView.scrollStateListener != null){
                    swipeView.scrollStateListener.onFling();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
};
