/*
 * Handles taps on rows of a destination folder page. It opens the tapped row through the presenter
 * unless the row is a chosen item, and drops quick repeat taps on the same row.
 */
package com.lanmeto.anyshare.destparent.logic;

import android.view.View;
import android.widget.AdapterView;

import com.example.asacpubliclibrary.bean.ANObjectItem;

import java.util.Calendar;

class DestParentItemClickListener implements AdapterView.OnItemClickListener {
    final DestParentFileListPage page;

    DestParentItemClickListener(DestParentFileListPage page) {
        this.page = page;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DestParentFileListPage.previousPosition = DestParentFileListPage.clickedPosition;
        DestParentFileListPage.clickedPosition = position;
        //对同一个Item的点击的间隔以防多次点击
        long currentClickTime = Calendar.getInstance().getTimeInMillis();
        // A different row always passes, and the same row passes only more than 500 ms after the
        // last accepted tap. Example: row 3 at 1000 ms passes, row 3 at 1300 ms is dropped, and
        // row 3 at 1600 ms passes because 600 exceeds 500.
        if ((DestParentFileListPage.clickedPosition == DestParentFileListPage.previousPosition) && (currentClickTime - page.lastClickTime) > 500
                || DestParentFileListPage.clickedPosition != DestParentFileListPage.previousPosition) {
            page.lastClickTime = currentClickTime;

            ANObjectItem item = (ANObjectItem) page.fileAdapter.getItem(position);
            if (!item.ischooseDirectoryState) {//点击文件
                if (page.presenter != null) {
                    page.presenter.openItem(item);
                }
            }
        }
    }
}
