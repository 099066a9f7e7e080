/*
 * Switches the file list between name order (ascending) and time order (newest first) and reloads
 * the page. It acts only when the key actually changes.
 */
package com.lanmeto.anyshare.file.logic;

import com.lanmeto.anyshare.customview.FileSortOperateManager;

class FileSortListener implements FileSortOperateManager.SortListener {

    final FileListPage page;

    FileSortListener(FileListPage page) {
        this.page = page;
    }

    @Override
    public void onNameSorted() {
        // Picking name sort while already sorted by name does nothing. This listener therefore
        // never reverses an order, it only swaps the key with its fixed direction.
        if ("time".equals(page.sortKey)) {
            page.sortKey = "name";
            page.sortOrder = "asc";
            page.reloadList();
        }
    }

    @Override
    public void onTimeSorted() {
        // From name sort, this sets key "time" with order "desc" and reloads the list.
        if ("name".equals(page.sortKey)) {
            page.sortKey = "time";
            page.sortOrder = "desc";
            page.reloadList();
        }
    }
}
