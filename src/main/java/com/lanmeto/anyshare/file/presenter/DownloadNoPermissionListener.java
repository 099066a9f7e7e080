/*
 * Closing the dialog removes the item the user may not download from downloadQueue. It then
 * reports the new queue length and starts the next download through downloadNext.
 */
package com.lanmeto.anyshare.file.presenter;

class DownloadNoPermissionListener implements FileDeleteNoAttrDialogManager.IOnClickLitener {
    final CloudDownloadCallback callback;

    DownloadNoPermissionListener(CloudDownloadCallback callback){
        this.callback =callback;
    }

    @Override
    public void onClick() {
        callback.presenter.downloadQueue.remove(callback.item);
        CloudFileOperatePresenter.notifyDownloadProgress(callback.presenter, callback.presenter.downloadQueue.size(), callback.download);
        CloudFileOperatePresenter.downloadNext(callback.presenter, callback.download);
    }
}
