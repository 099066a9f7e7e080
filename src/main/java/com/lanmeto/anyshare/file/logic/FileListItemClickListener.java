/*
 * Routes a tap on a group row of FileListPage's list. In check mode it toggles that row's
 * selection, an item of size -1 is opened, and any other item shows its menu at most once per
 * second.
 */
package com.lanmeto.anyshare.file.logic;

import android.os.Parcelable;

import com.lanmeto.anyshare.customview.listview.SearchSwipeRefreshListView;
import com.example.asacpubliclibrary.bean.ANObjectItem;

import java.util.Calendar;

class FileListItemClickListener implements SearchSwipeRefreshListView.OnGroupItemClickListener {

    final FileListPage page;

    FileListItemClickListener(FileListPage page) {
        this.page = page;
    }

    @Override
    public void onGroupItemClick(int position) {
        // The timestamp is read before the branches. It is used only for the menu throttle below.
        long now = Calendar.getInstance().getTimeInMillis();
        ANObjectItem item = (ANObjectItem) page.adapter.getGroupItem(position);
        if (item != null) {
            if (page.adapter.isCheckMode()) {
                page.filePresenter.toggleChoose(position);
            } else if (item.size == -1L) {
                Parcelable state = page.listView.getOnSaveInstanceState();
                page.filePresenter.openItem(item, state, page.sortOrder, page.sortKey);
            } else if (now - page.lastTime > 1000L) {
                page.lastTime = now;
                page.filePresenter.showItemMenu(item);
            }
        }
    }
}
