/*
 * Forwards row clicks to the list's itemClickListener with the header count subtracted, skipping
 * the last row and dropping clicks when no listener is set.
 */
package com.lanmeto.anyshare.customview.listview;

import android.view.View;
import android.widget.AdapterView;

/**设置列表项的点击事件侦听*/
class LoadMoreItemClickListener implements AdapterView.OnItemClickListener{
    final LoadMoreListView loadMoreListView;
    LoadMoreItemClickListener(LoadMoreListView listview) { loadMoreListView = listview; }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Example: with two header views, a click at position 5 reaches the callback as 3; a click
        // at getCount()-1 is never forwarded.
        if(loadMoreListView.itemClickListener != null && position != loadMoreListView.getCount()-1 )
            loadMoreListView.itemClickListener.onItemClick(parent, view, position - loadMoreListView.getHeaderViewsCount(), id);
    }
};
