/*
 * Handles the answer to the destination permission check that MoveManager.start sends. On success
 * it keeps only the items marked as chosen, splits them into folders and files, and hands both to
 * MoveManager.moveItems, which sends folders first and files after. On error or failure it shows a
 * message, restores the title and busy state, and ends the run through MoveManager.finish with the
 * full list.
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

class CopyTargetCallback implements ApiService.ResultCallback {
    final MoveManager manager;
    /**
     * The whole listing shown in the view; the chosen items are picked out of it, and finish
     * redisplays it.
     */
    final ArrayList items;
    final CloudFileOperatePresenter presenter;

    CopyTargetCallback(MoveManager manager, ArrayList items, CloudFileOperatePresenter presenter, ANObjectItem targetItem) {
        this.manager = manager;
        this.items = items;
        this.presenter = presenter;
        this.target = targetItem;
    }

    final ANObjectItem target;

    @Override
    public void onSuccess() {
        // Items whose isChooseState is false stay in items but are not sent; with none chosen both
        // lists stay empty, so moveItems goes straight to the file phase and then to finish.
        ArrayList<ANObjectItem> selected = new ArrayList<>();
        ArrayList<ANObjectItem> folders = new ArrayList<>();
        ArrayList<ANObjectItem> files = new ArrayList<>();
        for (Object itemObj : items) {
            ANObjectItem item = (ANObjectItem) itemObj;
            if (item.isChooseState) {
                selected.add(item);
            }
        }
        for (ANObjectItem item : selected) {
            if (item.mIsDirectory) {
                folders.add(item);
            } else {
                files.add(item);
            }
        }
        manager.view.setMoreVisible(false);
        presenter.updateTitle();
        // folders becomes the queue moveItems works through first and files the queue sent once
        // that empties; manager.mode is still 2 for a copy or 1 for a move, as set by start.
        manager.moveItems(items, folders, files, manager.mode, target);
    }

    @Override
    public void onError() {
        // Reports missing permission on the destination, naming it by docname, then resets the
        // view and ends the run without sending anything.
        String msg = ResourceUtil.getString2(R.string.copy_target_no_permission_do_operation, manager.context);
        ToastUtil.showToast(manager.context, msg, target.docname);
        manager.view.setMoreVisible(false);
        manager.view.hideBusy();
        manager.view.updateTitleBar();
        presenter.updateTitle();
        manager.view.hideLoading();
        manager.finish(items);
    }

    @Override
    public void onFailure(ConcreteInfo error) {
        manager.view.setMoreVisible(false);
        manager.view.hideBusy();
        presenter.updateTitle();
        if (error != null) {
            // The destination is removed if the destination itself is in the list. Every path ends
            // with finish.
            if (error.errorCode == 404006) {
                ToastUtil.showToast(manager.context, R.string.copy_target_object_requested_not_exists);
                for (Object itemObj : items) {
                    ANObjectItem item = (ANObjectItem) itemObj;
                    // Returning right after remove stops the for-each loop, which would otherwise
                    // keep walking a list it has just changed; both docids must be non-empty for a
                    // match.
                    if (!TextUtils.isEmpty(item.docid) && !TextUtils.isEmpty(target.docid) && item.docid.equals(target.docid)) {
                        items.remove(item);
                        manager.view.hideLoading();
                        manager.finish(items);
                        return;
                    }
                }
            } else if (error.errorCode == 403001) {
                ToastUtil.showToast(manager.context, R.string.toast_copy_target_fail_quota_is_not_enough);
            } else if (NetworkUtil.isConnected(manager.context)) {
                ToastUtil.showToast(manager.context, R.string.login_config_server_timeout);
            }
            manager.view.hideLoading();
        } else {
            if (NetworkUtil.isConnected(manager.context)) {
                ToastUtil.showToast(manager.context, R.string.login_config_server_timeout);
            }
            manager.view.hideLoading();
        }
        manager.finish(items);
    }
}
