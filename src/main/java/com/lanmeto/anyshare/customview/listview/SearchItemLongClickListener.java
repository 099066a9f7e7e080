/*
 * Forwards long presses on the search list to itemLongClickListener. The position is lowered by
 * one when it lies past the first expanded group's offset, then the header count is removed; every
 * long press is consumed.
 */
package com.lanmeto.anyshare.customview.listview;

import android.view.View;
import android.widget.AdapterView;

/**设置列表项的长按事件侦听*/
class SearchItemLongClickListener implements AdapterView.OnItemLongClickListener{
    final SearchSwipeRefreshListView searchView;
    SearchItemLongClickListener(SearchSwipeRefreshListView view) { searchView = view; }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        int j = position;
        int i = 0;
        // Scans groups 0 to groupCount-2 and stops at the first expanded group i. Example: group 1
        // expanded and position 5 give i = 3 and j = 4.
        while(i < searchView.listView.getExpandableListAdapter().getGroupCount()-1){
            if(searchView.listView.isGroupExpanded(i)){
                i+=2;
                if(position>i)
                    j--;
                break;
            }
            i++;
        }
        // The raw position is checked against the footer row, and the adjusted position j is
        // made header-relative.
        if(searchView.itemLongClickListener != null && position != searchView.listView.getCount()-1 )
            searchView.itemLongClickListener.onItemLongClick(parent, view, j - searchView.listView.getHeaderViewsCount(), id);
        return true;
    }
};
