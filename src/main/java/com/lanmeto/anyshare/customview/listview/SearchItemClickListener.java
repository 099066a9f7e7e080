/*
 * Forwards clicks on the search list's rows to itemClickListener, skipping the last row and making
 * the position relative to the first non-header row.
 */
package com.lanmeto.anyshare.customview.listview;

import android.view.View;
import android.widget.AdapterView;

/**设置列表项的点击事件侦听*/
class SearchItemClickListener implements AdapterView.OnItemClickListener{
    final SearchSwipeRefreshListView searchView;
    SearchItemClickListener(SearchSwipeRefreshListView view) { searchView = view; }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Example: with one header, position 4 is passed on as 3.
        if(searchView.itemClickListener != null && position != searchView.listView.getCount()-1 )
            searchView.itemClickListener.onItemClick(parent, view, position - searchView.listView.getHeaderViewsCount(), id);
    }
};
