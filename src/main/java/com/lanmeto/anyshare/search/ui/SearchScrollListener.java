/*
 * Passes the type value from the load-more list's group item callback to the activity's
 * onListScrollStateChanged.
 */
package com.lanmeto.anyshare.search.ui;

import com.lanmeto.anyshare.customview.listview.LoadMoreListView;

class SearchScrollListener implements LoadMoreListView.OnGroupItemClickListener {
    final SearchActivity activity;

    SearchScrollListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGroupItemClick(int type) {
        this.activity.onListScrollStateChanged(type);
    }
}
