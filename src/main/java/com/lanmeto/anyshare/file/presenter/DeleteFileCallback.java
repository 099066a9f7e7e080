/*
 * Drives a batch delete one item at a time. Each instance handles the reply for one item and
 * updates the presenter's counters. It then takes the item out of the batch list, the shown list,
 * the local document store and the cache, reports progress with the remaining count, and hands the
 * rest back to presenter.deleteItems. On failure the error code decides whether the batch goes on,
 * waits for a dialog, or stops. A single delete shows a toast where a batch would show a dialog.
 */
package com.lanmeto.anyshare.file.presenter;

import android.view.View;

import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.ApiService;

import java.util.ArrayList;

class DeleteFileCallback implements ApiService.VoidCallback {
    final CloudFileOperatePresenter presenter;
    /**
     * The shared list of items still to delete. It is changed here and passed on, so its size is
     * always the number left when progress is reported.
     */
    final ArrayList items;
    final ANObjectItem item;

    DeleteFileCallback(CloudFileOperatePresenter presenter, ArrayList items, ANObjectItem item) {
        this.presenter = presenter;
        this.items = items;
        this.item = item;
    }

    @Override
    public void onSuccess() {
        // deleteTotal counts every finished attempt, whether it succeeded or failed.
        this.presenter.deleteTotal++;
        // The item leaves items before notifyDeleteProgress runs, so the reported count is already
        // reduced, e.g. 3 left becomes 2.
        this.items.remove(this.item);
        this.presenter.itemList.remove(this.item);
        this.presenter.documentDao.deleteItem(this.item);
        // The cache entry is removed only when the cache holds one for this item.
        if (this.presenter.cacheUtil.containsItem(this.item)) {
            this.presenter.cacheUtil.removeItem(this.item);
        }
        CloudFileOperatePresenter.notifyDeleteProgress(this.presenter, this.items.size());
        this.presenter.deleteItems(this.items);
    }

    @Override
    public void onFailure(ConcreteInfo concreteInfo) {
        // A failure still counts as processed. deleteDone tracks the failed subset.
        this.presenter.deleteTotal++;
        this.presenter.deleteDone++;
        String title = ResourceUtil.getString(R.string.delete_file, this.presenter.context);
        if (concreteInfo.errorCode == 403002) {
            String tip2 = ResourceUtil.getString(R.string.dialog_delete_file_no_permission_do_operation, this.presenter.context);
            // A size of -1 marks a folder here, which selects the folder wording of the message.
            if (this.item.size == -1L) {
                tip2 = ResourceUtil.getString(R.string.dialog_delete_folder_no_permission_do_operation, this.presenter.context);
            }
            String tip3 = String.format(tip2, this.item.docname);
            // For a single delete, deleteItems is not called, so after the toast and the progress
            // update nothing more is deleted from this list.
            if (this.presenter.singleDelete) {
                ToastUtil.showText(this.presenter.context, tip3);
                this.items.remove(this.item);
                CloudFileOperatePresenter.notifyDeleteProgress(this.presenter, this.items.size());
            } else {
                // In a batch the dialog pauses the loop. The next item is deleted only after the
                // dialog is answered, with either button.
                this.presenter.dialogManager4.setOnClickListener(new DeleteNoPermissionListener(this));
                this.presenter.dialogManager4.showDialog(title, tip3);
            }
        } else if (concreteInfo.errorCode == 404006) {
            // The item no longer exists on the server, so it is dropped from the batch, the shown
            // list and local storage, and the batch goes on.
            this.items.remove(this.item);
            this.presenter.itemList.remove(this.item);
            this.presenter.documentDao.deleteItem(this.item);
            if (this.presenter.cacheUtil.containsItem(this.item)) {
                this.presenter.cacheUtil.removeItem(this.item);
            }
            CloudFileOperatePresenter.notifyDeleteProgress(this.presenter, this.items.size());
            this.presenter.deleteItems(this.items);
        } else if (concreteInfo.errorCode == 403065) {
            String string2 = ResourceUtil.getString(R.string.dialog_delete_file_level_is_lower_than_doc_classified_evel, this.presenter.context);
            // This case picks the folder wording through ismIsDirectory instead of the size check
            // used for 403002.
            if (this.item.ismIsDirectory()) {
                string2 = ResourceUtil.getString(R.string.dialog_delete_folder_level_is_lower_than_doc_classified_evel, this.presenter.context);
            }
            String tip4 = String.format(string2, this.item.docname);
            if (this.presenter.singleDelete) {
                ToastUtil.showText(this.presenter.context, tip4);
                this.items.remove(this.item);
                CloudFileOperatePresenter.notifyDeleteProgress(this.presenter, this.items.size());
            } else {
                // This pauses the batch the same way as the permission case, but through a
                // separate dialog manager and listener.
                this.presenter.dialogManager5.setOnClickListener(new DeleteClassifiedListener(this));
                this.presenter.dialogManager5.showDialog(title, tip4);
            }
        } else if (NetworkUtil.isNetworkAvailable(this.presenter.context) && concreteInfo != null && concreteInfo.errorCode == -10000) {
            String.format(ResourceUtil.getString(R.string.dialog_delete_file_fail, this.presenter.context), this.item.display);
            ToastUtil.show(this.presenter.context, R.string.login_config_server_timeout);
            this.items.clear();
            CloudFileOperatePresenter.notifyDeleteProgress(this.presenter, this.items.size());
        } else {
            this.items.clear();
            CloudFileOperatePresenter.notifyDeleteProgress(this.presenter, this.items.size());
        }
    }
}
