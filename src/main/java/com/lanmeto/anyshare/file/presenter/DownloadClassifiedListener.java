/*
 * When the dialog is closed, the item that could not be downloaded leaves the presenter's shared
 * downloadQueue. Progress is reported with the shortened queue size, and downloadNext carries on
 * with the rest.
 */
package com.lanmeto.anyshare.file.presenter;

class DownloadClassifiedListener implements FileDeleteNoAttrDialogManager.IOnClickLitener {
    final CloudDownloadCallback callback;

    DownloadClassifiedListener(CloudDownloadCallback callback){
        this.callback =callback;
    }

    @Override
    public void onClick() {
        // Removing first makes the reported size exclude this item; with three queued, the count
        // shown is 2.
        callback.presenter.downloadQueue.remove(callback.item);
        CloudFileOperatePresenter.notifyDownloadProgress(callback.presenter, callback.presenter.downloadQueue.size(), callback.download);
        CloudFileOperatePresenter.downloadNext(callback.presenter, callback.download);
    }
}
