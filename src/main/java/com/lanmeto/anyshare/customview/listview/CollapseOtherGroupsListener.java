/*
 * When a group expands, calls collapseGroup on every index from 0 up to the adapter count minus
 * one except the expanded one, leaving only that group open.
 */
package com.lanmeto.anyshare.customview.listview;

import android.widget.ExpandableListView;

/**折叠其他项*/
class CollapseOtherGroupsListener implements ExpandableListView.OnGroupExpandListener{
    final LoadMoreListView loadMoreListView;
    CollapseOtherGroupsListener(LoadMoreListView listview) { loadMoreListView = listview; }
    @Override
    public void onGroupExpand(int groupPosition) {
        for(int i = 0;i<loadMoreListView.getAdapter().getCount();i++){
            if((groupPosition) != i){
                loadMoreListView.collapseGroup(i);
            }
        }
    }
};
