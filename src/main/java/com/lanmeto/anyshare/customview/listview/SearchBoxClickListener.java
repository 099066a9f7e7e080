/*
 * Passes clicks on the search box of a SearchSwipeRefreshListView to the search listener. The
 * listener is read at click time, and a click is ignored when none is set.
 */
package com.lanmeto.anyshare.customview.listview;

import android.view.View;

class SearchBoxClickListener implements View.OnClickListener {
    final SearchSwipeRefreshListView owner;

    SearchBoxClickListener(SearchSwipeRefreshListView owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        if (owner.searchViewClickListener != null) {
            owner.searchViewClickListener.onClick(v);
        }
    }
}
