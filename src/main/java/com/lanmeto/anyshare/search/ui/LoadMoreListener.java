/*
 * Asks the presenter for more results when the list reaches its end. It reuses the trimmed query
 * and passes currentDocId only when searchScope is 0.
 */
package com.lanmeto.anyshare.search.ui;

import com.lanmeto.anyshare.customview.listview.LoadMoreListView;

class LoadMoreListener implements LoadMoreListView.OnLoadMoreListener {
    final SearchActivity activity;

    LoadMoreListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        this.activity.presenter.search(this.activity.searchScope == 0 ? this.activity.currentDocId : null, this.activity.searchEditText.getText().toString().trim(), true);
    }
}
