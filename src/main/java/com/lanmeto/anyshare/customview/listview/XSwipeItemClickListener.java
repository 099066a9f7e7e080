package com.lanmeto.anyshare.customview.listview;

import android.view.View;
import android.widget.AdapterView;

/**设置列表项的点击事件侦听*/
class XSwipeItemClickListener implements AdapterView.OnItemClickListener{
    final XSwipeRefreshListView swipeView;
    XSwipeItemClickListener(XSwipeRefreshListView view) { swipeView = view; }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The footer row is ignored. The position is made relative to the first adapter item by
        // subtracting header views.
        if(swipeView.itemClickListener != null && position != swipeView.listView.getCount()-1 )
            swipeView.itemClickListener.onItemClick(parent, view, position - swipeView.listView.getHeaderViewsCount(), id);
    }
};
