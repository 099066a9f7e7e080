/*
 * Handles a pull-to-refresh on the search view. Unless a load-more is pending, it marks
 * refreshPending, clears noMoreData, hides the footer and calls onRefresh.
 */
package com.lanmeto.anyshare.customview.listview;

import android.support.v4.widget.SwipeRefreshLayout;

/**下拉刷新*/
class SearchRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final SearchSwipeRefreshListView searchView;
    SearchRefreshListener(SearchSwipeRefreshListView view) { searchView = view; }
    @Override
    public void onRefresh() {
        if(!searchView.loadMorePending){//防止加载更多后，再进行刷新
            searchView.refreshPending = true;
            searchView.setNoMoreData(false);
            searchView.listView.setFooterShown(false);    //下拉刷新时需要去掉已有的底部栏
            if(searchView.refreshLoadListener != null){
                searchView.refreshLoadListener.onRefresh();
            }
        } else {
            // A pending load-more wins: the pull is stopped with setRefreshing(false), and no
            // refresh callback runs.
            searchView.setRefreshing(false);
        }
    }
};
