package com.lanmeto.anyshare.customview.listview;

import android.view.View;
import android.widget.AdapterView;

/**设置列表项的长按事件侦听*/
class XSwipeItemLongClickListener implements AdapterView.OnItemLongClickListener{
    final XSwipeRefreshListView swipeView;
    XSwipeItemLongClickListener(XSwipeRefreshListView view) { swipeView = view; }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // The footer row is skipped, and the forwarded position is header-relative.
        if(swipeView.itemLongClickListener != null && position != swipeView.listView.getCount()-1 )
            swipeView.itemLongClickListener.onItemLongClick(parent, view, position - swipeView.listView.getHeaderViewsCount(), id);
        // Always true, so the long press is consumed even when nothing is forwarded.
        return true;
    }
};
