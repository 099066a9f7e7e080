/*
 * Reacts to the permission check that FileOperationPresenter.start makes on the destination before
 * a move batch. On success it collects the chosen items, splits them into folders and files, and
 * starts the transfers with copyItems in mode 1. On error or failure it restores the UI, shows a
 * toast when one applies, and ends the batch with finishOperation so the presenter stops reporting
 * that it is running.
 */
package com.lanmeto.anyshare.file.logic;

import android.text.TextUtils;

import com.lanmeto.anyshare.file.presenter.CloudFileOperatePresenter;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.ApiService;

import java.util.ArrayList;
import java.util.Iterator;

class FileMoveCallback implements ApiService.ResultCallback {

    final FileOperationPresenter presenter;
    /**
     * The full page list; only entries with isChooseState set are moved.
     */
    final ArrayList items;
    final CloudFileOperatePresenter operatorView;
    /**
     * The destination folder; its docid is compared with item docids when error 404006 arrives.
     */
    final ANObjectItem targetItem;

    FileMoveCallback(FileOperationPresenter presenter, ArrayList items, CloudFileOperatePresenter operatorView, ANObjectItem targetItem) {
        this.presenter = presenter;
        this.items = items;
        this.operatorView = operatorView;
        this.targetItem = targetItem;
    }

    @Override
    public void onSuccess() {
        ArrayList selectedItems = new ArrayList();
        ArrayList<ANObjectItem> folderItems = new ArrayList<>();
        ArrayList<ANObjectItem> fileItems = new ArrayList<>();

        // The two passes build fresh lists, so copyItems can use up folderItems and fileItems
        // without changing items.
        for (ANObjectItem item : (ArrayList<ANObjectItem>) items) {
            if (item.isChooseState) {
                selectedItems.add(item);
            }
        }

        for (ANObjectItem item : (ArrayList<ANObjectItem>) selectedItems) {
            if (item.mIsDirectory) {
                folderItems.add(item);
            } else {
                fileItems.add(item);
            }
        }

        presenter.view.setMoreVisible(false);
        operatorView.updateTitle();
        // Folders and files are passed separately because copyItems transfers every folder before
        // any file.
        presenter.copyItems(items, folderItems, fileItems, 1, targetItem);
    }

    @Override
    public void onError() {
        // The toast message is formatted with the destination's docname.
        ToastUtil.showToast(presenter.context, ResourceUtil.getString(R.string.move_target_no_permission_do_operation, presenter.context),
                new Object[]{targetItem.docname});
        presenter.view.setMoreVisible(false);
        presenter.view.hideBusy();
        presenter.view.updateTitleBar();
        operatorView.updateTitle();
        presenter.view.hideLoading();
        presenter.finishOperation(items);
    }

    @Override
    public void onFailure(ConcreteInfo error) {
        // The UI is restored before any error handling; every path ends the batch through
        // finishOperation, 404006 with a matching item after removing it.
        presenter.view.setMoreVisible(false);
        presenter.view.hideBusy();
        presenter.view.updateTitleBar();
        operatorView.updateTitle();
        if (error != null) {
            if (error.errorCode == 404006) {
                ToastUtil.show(presenter.context, R.string.move_target_object_requested_not_exists);
                Iterator iterator = items.iterator();
                ANObjectItem item;
                // The loop returns right after items.remove, so the iterator's next() never runs
                // after the change and no ConcurrentModificationException can occur. If no item
                // matches, control falls through to the common finish below.
                while (iterator.hasNext()) {
                    item = (ANObjectItem) iterator.next();
                    // Both docids must be non-empty to match, so an item or target with an empty
                    // docid is never removed.
                    if (!TextUtils.isEmpty(item.docid) && !TextUtils.isEmpty(targetItem.docid) && item.docid.equals(targetItem.docid)) {
                        items.remove(item);
                        presenter.view.hideLoading();
                        presenter.finishOperation(items);
                        return;
                    }
                }
            } else if (error.errorCode == 403001) {
                ToastUtil.show(presenter.context, R.string.toast_move_target_fail_quota_is_not_enough);
            } else if (NetworkUtil.isNetworkConnected(presenter.context)) {
                ToastUtil.show(presenter.context, R.string.login_config_server_timeout);
            }

            presenter.view.hideLoading();
        } else {
            if (NetworkUtil.isNetworkConnected(presenter.context)) {
                ToastUtil.show(presenter.context, R.string.login_config_server_timeout);
            }

            presenter.view.hideLoading();
        }
        presenter.finishOperation(items);
    }
}
