/*
 * Background thread that replaces the stored children of one parent. It deletes every row under
 * parentId, saves the new items, then posts the list through sendListMessage with code 9999.
 */
package com.lanmeto.anyshare.file.presenter;

import java.util.ArrayList;

class FileLoadThread extends Thread {
    final CloudFileOperatePresenter presenter;
    final String parentId;
    final ArrayList items;

    FileLoadThread(CloudFileOperatePresenter presenter, String parentId, ArrayList items) {
        this.presenter = presenter;
        this.parentId = parentId;
        this.items = items;
    }

    @Override
    public void run() {
        // Deleting before saving keeps entries that are gone from the new list from staying in the
        // store.
        this.presenter.documentDao.deleteByParentPath(this.parentId);
        this.presenter.documentDao.saveItems(this.items);
        CloudFileOperatePresenter.sendListMessage(this.presenter, 9999, this.parentId, this.items);
    }
}
