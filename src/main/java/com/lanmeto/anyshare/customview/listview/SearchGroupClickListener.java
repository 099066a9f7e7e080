/*
 * Intercepts group clicks on the search list. All groups are collapsed, then the group position
 * goes to the supplied callback, which must be non-null because it is called unconditionally.
 */
package com.lanmeto.anyshare.customview.listview;

import android.view.View;
import android.widget.ExpandableListView;

class SearchGroupClickListener implements ExpandableListView.OnGroupClickListener{
    final SearchSwipeRefreshListView searchView;
    final SearchSwipeRefreshListView.OnGroupItemClickListener onGroupItemClickListener;
    SearchGroupClickListener(SearchSwipeRefreshListView view, SearchSwipeRefreshListView.OnGroupItemClickListener groupItemClickListener) {
        searchView = view;
        onGroupItemClickListener = groupItemClickListener;
    }
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                long id) {
        searchView.collapseAllGroups();
        onGroupItemClickListener.onGroupItemClick(groupPosition);
        // True consumes the click, so the default expand toggle never runs.
        return true;
    }
};
