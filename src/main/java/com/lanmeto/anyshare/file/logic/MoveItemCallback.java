/*
 * Handles the result of sending one folder, the head of the folder queue, and decides how the run
 * continues. On success the folder leaves the queue and MoveManager.moveItems is called again, so
 * folders go one after another until the queue empties and files follow. Three codes in mode 1
 * open the same-name menu; other known codes drop the folder and open the matching dialog, handing
 * this callback to a listener. Two codes, or being offline, end the run through
 * MoveManager.finish.
 */
package com.lanmeto.anyshare.file.logic;

import com.lanmeto.anyshare.util.ListUtils;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.ApiService;

import java.util.ArrayList;

class MoveItemCallback implements ApiService.DocIdCallback {
    final MoveManager manager;
    /**
     * Folder queue; sourceItem is its first element, the one moveItems just sent.
     */
    final ArrayList items;
    final ANObjectItem sourceItem;
    /**
     * The full listing that finish redisplays; only the not-found case removes anything from it
     * here.
     */
    final ArrayList pendingItems;
    /**
     * Files waiting for the second phase, left untouched while folders are processed.
     */
    final ArrayList fileItems;
    final ANObjectItem targetItem;
    /**
     * Mode this folder was sent with; onSuccess continues with manager.mode instead, while the
     * default error branch reuses this value.
     */
    final int mode;

    MoveItemCallback(MoveManager manager, ArrayList items, ANObjectItem sourceItem, ArrayList pendingItems, ArrayList fileItems, ANObjectItem targetItem, int mode) {
        this.manager = manager;
        this.items = items;
        this.sourceItem = sourceItem;
        this.pendingItems = pendingItems;
        this.fileItems = fileItems;
        this.targetItem = targetItem;
        this.mode = mode;
    }

    @Override
    public void onSuccess(String docid, String name) {
        items.remove(sourceItem);
        // For a copy, finish will call reloadList rather than show the local items.
        if (manager.isCopy) {
            manager.pendingRefresh = true;
        }
        manager.moveItems(pendingItems, items, fileItems, manager.mode, targetItem);
    }

    @Override
    public void onFailure(ConcreteInfo error) {
        // These two codes end the whole run at once, leaving the remaining folders and all files
        // unsent.
        if (error.errorCode == 404013) {
            ToastUtil.showToast(manager.context, R.string.copy_target_object_requested_not_exists);
            manager.finish(pendingItems);
        } else if (error.errorCode == 403056) {
            ToastUtil.showToast(manager.context, R.string.copy_target_no_permission_do_operation, targetItem.docname);
            manager.finish(pendingItems);
        } else if (mode == 1 && (error.errorCode == 403039 || error.errorCode == 403041 || error.errorCode == 403040)) {
            String title2 = String.format(ResourceUtil.getString2(R.string.same_name_title_name, manager.context), sourceItem.docname);
            manager.sameNameMenuManager.show(ResourceUtil.getString2(R.string.same_name_title_folder, manager.context), title2);
            manager.sameNameMenuManager.updateMessage(ResourceUtil.getString2(R.string.same_name_merge, manager.context));
            // The listener keeps this callback so the choice can act on the same folder and
            // queues; the folder is still in items at this point.
            SameNameMenuManager.OnClickByRecordOndup listener = new FolderSameNameListener(this);
            manager.sameNameMenuManager.setRecordListener(listener);
        } else {
            // The folder leaves the queue before any dialog, so the next moveItems call with items
            // starts at the following folder.
            items.remove(sourceItem);
            String title1 = ResourceUtil.getString2(R.string.dialog_title_prompt, manager.context);
            switch (error.errorCode) {
                case 403001: {
                    // Mode 3 gets the merge-specific quota message and dialog; every other mode
                    // gets the copy one.
                    if (mode == 3) {
                        String msg = String.format(ResourceUtil.getString2(R.string.merge_folder_fail_quota_is_not_enough, manager.context), sourceItem.docname);
                        manager.mergeQuotaDialog.showDialog(title1, msg);
                        manager.mergeQuotaDialog.setOnClickListener(new FolderMergeQuotaListener(this));
                    } else {
                        String msg = String.format(ResourceUtil.getString2(R.string.dialog_copy_folder_fail_quota_is_not_enough, manager.context), sourceItem.docname);
                        manager.quotaDialog.showDialog(title1, msg);
                        manager.quotaDialog.setOnClickListener(new FolderQuotaListener(this));
                    }
                    break;
                }
                case 403002: {
                    String msg = String.format(ResourceUtil.getString2(R.string.copy_src_folder_no_permission_do_operation, manager.context), sourceItem.docname);
                    manager.sourceNoPermissionDialog.showDialog(title1, msg);
                    manager.sourceNoPermissionDialog.setOnClickListener(new FolderNoPermissionListener(this));
                    break;
                }
                case 403031: {
                    String msg = String.format(ResourceUtil.getString2(R.string.move_src_file_is_locked_folder, manager.context), sourceItem.docname);
                    manager.lockedDialog.showDialog(title1, msg);
                    manager.lockedDialog.setOnClickListener(new FolderLockedListener(this));
                    break;
                }
                case 403040: {
                    String msg = String.format(ResourceUtil.getString2(R.string.move_src_file_exist_same_type_name_file_but_no_edit_permission_folder, manager.context), sourceItem.docname);
                    manager.sameTypeNoEditDialog.showDialog(title1, msg);
                    manager.sameTypeNoEditDialog.setOnClickListener(new FolderSameTypeNoEditListener(this));
                    break;
                }
                case 403041: {
                    String msg = String.format(ResourceUtil.getString2(R.string.move_src_file_exist_different_type_and_same_name_file_folder, manager.context), sourceItem.docname);
                    manager.differentTypeDialog.showDialog(title1, msg);
                    manager.differentTypeDialog.setOnClickListener(new FolderDifferentTypeListener(this));
                    break;
                }
                case 403065: {
                    String msg = String.format(ResourceUtil.getString2(R.string.copy_src_folder_user_classified_level_is_lower_than_doc_classified_evel, manager.context), sourceItem.docname);
                    manager.classifiedDialog.showDialog(title1, msg);
                    manager.classifiedDialog.setOnClickListener(new FolderClassifiedListener(this));
                    break;
                }
                case 404006: {
                    // A missing folder is also taken out of pendingItems, so the listing finish
                    // shows no longer contains it.
                    pendingItems.remove(sourceItem);
                    String msg = String.format(ResourceUtil.getString2(R.string.copy_src_folder_object_requested_not_exists, manager.context), sourceItem.docname);
                    manager.notFoundDialog.showDialog(title1, msg);
                    manager.notFoundDialog.setOnClickListener(new FolderNotFoundListener(this));
                    break;
                }
                default: {
                    // Online, the error is reported as a timeout and the run carries on with the
                    // next folder, since this one was already removed; offline, both queues are
                    // emptied and showFailure makes finish redisplay pendingItems instead of
                    // reloading.
                    if (NetworkUtil.isConnected(manager.context)) {
                        ToastUtil.showToast(manager.context, R.string.login_config_server_timeout);
                        manager.moveItems(pendingItems, items, fileItems, mode, targetItem);
                    } else {
                        ListUtils.clear(items);
                        ListUtils.clear(fileItems);
                        manager.showFailure = true;
                        manager.finish(pendingItems);
                    }
                    break;
                }
            }
        }
    }
}
