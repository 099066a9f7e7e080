/*
 * Runs a pull-to-refresh on XSwipeRefreshListView unless a load-more is in progress. It sets
 * refreshing, clears noMoreData, hides the footer without collapsing it and calls onRefresh.
 */
package com.lanmeto.anyshare.customview.listview;

import android.support.v4.widget.SwipeRefreshLayout;

/**下拉刷新*/
class XSwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final XSwipeRefreshListView swipeView;
    XSwipeRefreshListener(XSwipeRefreshListView view) { swipeView = view; }
    @Override
    public void onRefresh() {
        if(!swipeView.loadingMore){//防止加载更多后，再进行刷新
            // refreshing is set even when no listener is bound, and then only onRefreshComplete
            // clears it and re-enables load-more.
            swipeView.refreshing = true;
            swipeView.setNoMoreData(false);
            swipeView.listView.setFooterVisible(false);    //下拉刷新时需要去掉已有的底部栏
            if(swipeView.refreshAndLoadListener != null){
                swipeView.refreshAndLoadListener.onRefresh();
            }
        } else {
            swipeView.setRefreshing(false);
        }
    }
};
