package com.lanmeto.anyshare.file.logic;

import com.lanmeto.anyshare.customview.listview.SearchSwipeRefreshListView;

/**
 * Pull-to-refresh listener for FileListPage. A refresh asks the presenter to refresh the folder
 * with the page's current sort order and key.
 */
class FileListRefreshListener implements SearchSwipeRefreshListView.OnRefreshAndLoadListener {

    final FileListPage page;

    FileListRefreshListener(FileListPage page) {
        this.page = page;
    }

    @Override
    public void onRefresh() {
        page.filePresenter.refresh(page.sortOrder, page.sortKey);
    }

    @Override
    public void onLoadMore() {
    }
}
