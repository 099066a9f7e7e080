/*
 * Refreshes one list entry from file metadata fetched from the server. The reply's modified time,
 * size, name and revision are copied into the item, which is marked as a file and checked against
 * finished downloads. The view then redraws that entry's row.
 */
package com.lanmeto.anyshare.file.presenter;

import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.FileMetadata;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.ApiService;

class FileInfoCallback implements ApiService.BeanCallback {
    final CloudFileOperatePresenter presenter;
    final ANObjectItem item;

    FileInfoCallback(CloudFileOperatePresenter presenter, ANObjectItem item) {
        this.presenter = presenter;
        this.item = item;
    }

    @Override
    public void onSuccess(FileMetadata response) {
        this.item.mModified = response.modified;
        this.item.size = response.size;
        this.item.mIsDirectory = false;
        this.item.docname = response.name;
        this.item.display = response.name;
        this.item.otag = response.rev;
        this.item.isCache = DownloadClient.getInstance().isDownloaded(this.item);
        // The row index comes from itemList.indexOf, so the same item object must still be in
        // itemList for the right row to redraw.
        this.presenter.removeFromChildren(this.item);
        this.presenter.view.updateItem(this.presenter.itemList.indexOf(this.item));
    }

    /**
     * On failure nothing happens, and the item keeps its earlier values.
     */
    @Override
    public void onFailure(ConcreteInfo info) {
    }
}
