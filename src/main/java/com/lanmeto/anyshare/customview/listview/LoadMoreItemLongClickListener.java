/*
 * Forwards long presses to the list's itemLongClickListener with the header count subtracted,
 * skipping the last row, as the click listener does.
 */
package com.lanmeto.anyshare.customview.listview;

import android.view.View;
import android.widget.AdapterView;

/**设置列表项的长按事件侦听*/
class LoadMoreItemLongClickListener implements AdapterView.OnItemLongClickListener{
    final LoadMoreListView loadMoreListView;
    LoadMoreItemLongClickListener(LoadMoreListView listview) { loadMoreListView = listview; }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        if(loadMoreListView.itemLongClickListener != null && position != loadMoreListView.getCount()-1 )
            loadMoreListView.itemLongClickListener.onItemLongClick(parent, view, position - loadMoreListView.getHeaderViewsCount(), id);
        // Returns true even when nothing was forwarded, so every long press is consumed and no
        // item click follows it.
        return true;
    }
};
