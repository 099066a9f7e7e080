/*
 * Lets an expandable adapter refresh one visible group row in place by rebinding its existing
 * views instead of notifying a data change. dispatchVisibleChild turns a group position into a
 * child index of the list view, and dispatchTagClick passes that row's tag to the subclass's
 * bindItem, so every row view must carry its holder as its tag.
 */
package com.lanmeto.anyshare.file.ui;

import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ListView;

public abstract class TaggedExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * 此方法的目的是将当前方法对应的子view当成一个参数向外抛, tag必须在每次返回getChildView/getGroupView必须准备就绪
     *
     * @param view  组或者子布局的item
     * @param index 该条目所处的groupPosition
     */
    public void dispatchTagClick(View view, int index) {
        // Rows with no tag are skipped, since bindItem needs the holder.
        if (view != null && view.getTag() != null) {
            Object tag = view.getTag();

            bindItem(tag, index);//index表示:组的位置.
        }
    }

    public abstract void bindItem(Object tag, int index);

    /**
     * 刷新处于可视区内的组条目.
     *
     * @param groupPosition 需要刷新的item的索引
     */
    public void dispatchVisibleChild(int groupPosition, ListView listView) {
        // Visible positions are shifted by the header count and used directly as group positions:
        // first visible 5 with one header gives start 4, so group 6 is list child 2.
        int start = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();//listView实际的第一个组的位置，不包含head的个数
        int end = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();//当前显示的最后一个组的位置，不包含head的个数

        if (groupPosition >= start && groupPosition <= end) {//group的索引在当前的可视区域将其进行加载
            dispatchTagClick(listView.getChildAt(groupPosition - start), groupPosition);
        }
    }
}
