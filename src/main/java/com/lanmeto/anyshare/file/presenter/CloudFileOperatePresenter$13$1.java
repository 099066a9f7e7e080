package com.lanmeto.anyshare.file.presenter;

class CloudFileOperatePresenter$13$1 implements FileDeleteNoAttrDialogManager.IOnClickLitener {
    final DeleteFileCallback callback;

    CloudFileOperatePresenter$13$1(DeleteFileCallback callback){
        this.callback =callback;
    }

    @Override
    public void onClick() {
        callback.items.remove(callback.item);
        CloudFileOperatePresenter.notifyDeleteProgress(callback.presenter, callback.items.size());
        callback.presenter.deleteItems(callback.items);
    }
}
