package com.lanmeto.anyshare.file.presenter;

class CloudFileOperatePresenter$12$2 implements FileDeleteNoAttrDialogManager.IOnClickLitener {
    final CloudDownloadCallback callback;

    CloudFileOperatePresenter$12$2(CloudDownloadCallback callback){
        this.callback =callback;
    }

    @Override
    public void onClick() {
        callback.presenter.downloadQueue.remove(callback.item);
        CloudFileOperatePresenter.notifyDownloadProgress(callback.presenter, callback.presenter.downloadQueue.size(), callback.download);
        CloudFileOperatePresenter.downloadNext(callback.presenter, callback.download);
    }
}
