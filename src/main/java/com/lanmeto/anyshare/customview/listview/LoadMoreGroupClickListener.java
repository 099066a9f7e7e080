/*
 * Takes over group clicks. It runs collapseAllGroups, hands the group position to the supplied
 * callback, then runs collapseAllGroups again, so whatever the callback leaves expanded is reset
 * too. The callback is called without a null check.
 */
package com.lanmeto.anyshare.customview.listview;

import android.view.View;
import android.widget.ExpandableListView;

/**分组点击：折叠所有分组并回调*/
class LoadMoreGroupClickListener implements ExpandableListView.OnGroupClickListener{
    final LoadMoreListView loadMoreListView;
    final LoadMoreListView.OnGroupItemClickListener onGroupItemClickListener;
    LoadMoreGroupClickListener(LoadMoreListView listview, LoadMoreListView.OnGroupItemClickListener groupItemClickListener) {
        loadMoreListView = listview;
        onGroupItemClickListener = groupItemClickListener;
    }
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                long id) {
        loadMoreListView.collapseAllGroups();
        onGroupItemClickListener.onGroupItemClick(groupPosition);
        loadMoreListView.collapseAllGroups();
        // Returning true marks the click as handled, so ExpandableListView skips its own expand or
        // collapse toggle.
        return true;
    }
};
