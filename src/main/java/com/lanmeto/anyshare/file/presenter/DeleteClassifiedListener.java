/*
 * When the dialog is dismissed, the undeletable item leaves the pending list. The progress is then
 * reported with the smaller count, and the presenter deletes whatever remains.
 */
package com.lanmeto.anyshare.file.presenter;

class DeleteClassifiedListener implements FileDeleteNoAttrDialogManager.IOnClickLitener {
    final DeleteFileCallback callback;

    DeleteClassifiedListener(DeleteFileCallback callback){
        this.callback =callback;
    }

    @Override
    public void onClick() {
        callback.items.remove(callback.item);
        CloudFileOperatePresenter.notifyDeleteProgress(callback.presenter, callback.items.size());
        callback.presenter.deleteItems(callback.items);
    }
}
