/*
 * Click listener that reloads the current folder on FileListPage with the page's present sort
 * order and key. It inherits NoDoubleClickListener's throttling.
 */
package com.lanmeto.anyshare.file.logic;

import android.view.View;

import com.lanmeto.anyshare.customview.NoDoubleClickListener;

class FileListClickListener extends NoDoubleClickListener {

    final FileListPage page;

    FileListClickListener(FileListPage page) {
        this.page = page;
    }

    @Override
    public void onThrottledClick(View view) {
        // Passing the page's sortOrder and sortKey keeps the reloaded list in the order the user
        // picked.
        page.filePresenter.reloadCurrent(page.sortOrder, page.sortKey);
    }
}
