/*
 * Starts a load-more for the search view when scrolling stops at the bottom, and otherwise relays
 * scroll states to scrollStateListener. A load needs the footer enabled, the last row visible, and
 * none of refreshPending, loadMorePending or noMoreData set.
 */
package com.lanmeto.anyshare.customview.listview;

import android.widget.AbsListView;

/**上拉加载更多*/
class SearchScrollListener implements AbsListView.OnScrollListener{
    final SearchSwipeRefreshListView searchView;
    SearchScrollListener(SearchSwipeRefreshListView view) { searchView = view; }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                //滾動到底部，显示footer状态条，並加载更多
                if(searchView.footerEnabled && searchView.listView.getLastVisiblePosition() == searchView.listView.getCount()-1 && !searchView.refreshPending
                        && !searchView.loadMorePending && !searchView.noMoreData){
                    searchView.listView.setFooterShown(true);
                    // With no refreshLoadListener the footer is shown, but loadMorePending stays
                    // false and onIdle is skipped.
                    if(searchView.refreshLoadListener != null){//if callback has been bind
                        // loadMorePending is set before onLoadMore so that later idle events, and
                        // pulls handled by SearchRefreshListener, see the load as running.
                        searchView.loadMorePending = true;
                        searchView.refreshLoadListener.onLoadMore();
                    }
                }else if(searchView.scrollStateListener != null){
                    searchView.scrollStateListener.onIdle();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if(searchView.scrollStateListener != null){
                    searchView.scrollStateListener.onTouchScroll();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                if(searchView.scrollStateListener != null){
                    searchView.scrollStateListener.onFling();
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
};
