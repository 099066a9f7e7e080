/*
 * On each group expansion, collapses every other index below the given expandable list's adapter
 * count, so only the newly opened group stays expanded.
 */
package com.lanmeto.anyshare.customview.listview;

import android.widget.ExpandableListView;

class SearchGroupExpandListener implements ExpandableListView.OnGroupExpandListener{
    final SearchSwipeRefreshListView.SearchExpandableListView listener;
    SearchGroupExpandListener(SearchSwipeRefreshListView.SearchExpandableListView expandablelistener) { listener = expandablelistener; }
    @Override
    public void onGroupExpand(int groupPosition) {
        for(int i = 0;i<listener.getAdapter().getCount();i++){
            if((groupPosition) != i){
                listener.collapseGroup(i);
            }
        }
    }
};
