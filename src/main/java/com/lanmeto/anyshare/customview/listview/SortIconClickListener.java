/*
 * Passes clicks on the sort icon of a SearchSwipeRefreshListView to the sort listener. The
 * listener is read at click time, and nothing happens when none is set.
 */
package com.lanmeto.anyshare.customview.listview;

import android.view.View;

class SortIconClickListener implements View.OnClickListener {
    final SearchSwipeRefreshListView owner;

    SortIconClickListener(SearchSwipeRefreshListView owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        if (this.owner.sortViewClickListener != null) {
            this.owner.sortViewClickListener.onClick(v);
        }
    }
}
