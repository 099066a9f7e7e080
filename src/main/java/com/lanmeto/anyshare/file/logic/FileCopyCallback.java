/*
 * Handles the server's reply to one item's transfer during a batch copy or move run by
 * MoveManager. On success it drops the item from pendingItems and hands the rest back to
 * processConflicts, so the batch goes on one item per callback. On failure it may end the whole
 * batch with a toast, may open the same-name menu, or may remove the item and open one of the
 * page's dialogs. Some network failures resend the remaining items through moveItems instead.
 * page, pendingItems and allItems are shared with MoveManager and are changed here in place, so
 * the page sees every removal.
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

class FileCopyCallback implements ApiService.DocIdCallback {

    /**
     * Owns the dialogs and batch flags (isCopy, pendingRefresh, showFailure, secondMode) that this
     * callback reads and sets.
     */
    final MoveManager page;
    /**
     * Items still waiting in this batch; currentItem is removed from here once its outcome is
     * known.
     */
    final ArrayList pendingItems;
    final ANObjectItem currentItem;
    /**
     * The full list shown on the page; finish() receives it to redraw the list.
     */
    final ArrayList allItems;
    final ANObjectItem targetItem;
    /**
     * Transfer mode passed through from the caller: mode 1 routes name conflicts to the same-name
     * menu, and mode 3 picks mergeQuotaDialog for error 403001.
     */
    final int copyMode;

    FileCopyCallback(MoveManager page, ArrayList pendingItems, ANObjectItem currentItem, ArrayList allItems, ANObjectItem targetItem, int copyMode) {
        this.page = page;
        this.pendingItems = pendingItems;
        this.currentItem = currentItem;
        this.allItems = allItems;
        this.targetItem = targetItem;
        this.copyMode = copyMode;
    }

    @Override
    public void onSuccess(String docid, String poolId) {
        // The item must leave pendingItems before processConflicts runs, or the next step would
        // pick the same item again.
        pendingItems.remove(currentItem);
        // Only copy runs mark the page for a later refresh.
        if (page.isCopy) {
            page.pendingRefresh = true;
        }
        page.processConflicts(allItems, pendingItems, page.secondMode, targetItem);
    }

    @Override
    public void onFailure(ConcreteInfo error) {
        // Codes 404013 and 403056 stop the whole batch: pendingItems is emptied so nothing else is
        // sent, and finish() redraws allItems.
        if (error.errorCode == 404013) {
            ToastUtil.show(page.context, R.string.copy_target_object_requested_not_exists);
            ListUtils.clear(pendingItems);
            page.finish(allItems);
        } else if (error.errorCode == 403056) {
            ToastUtil.show(page.context, R.string.copy_target_no_permission_do_operation);
            ListUtils.clear(pendingItems);
            page.finish(allItems);
        } else if (copyMode == 1
                && (error.errorCode == 403039
                || error.errorCode == 403041
                || error.errorCode == 403040)) {
            final String message = String.format(ResourceUtil.getString(R.string.same_name_title_name, page.context), currentItem.docname);
            page.sameNameMenuManager.show(ResourceUtil.getString(R.string.same_name_title_file, page.context), message);
            page.sameNameMenuManager.updateMessage(ResourceUtil.getString(R.string.same_name_replace, page.context));
            page.sameNameMenuManager.setRecordListener(new FileSameNameListener(this));
        } else {
            // Every remaining case removes currentItem first, so its dialog listener continues
            // with the items that are left. Cases 403040 and 403041 below are reached only when
            // copyMode is not 1, because the branch above takes them in mode 1.
            pendingItems.remove(currentItem);
            String title = ResourceUtil.getString(R.string.dialog_title_prompt, page.context);
            switch (error.errorCode) {
                case 403065: {
                    String message = String.format(ResourceUtil.getString(R.string.copy_src_file_user_classified_level_is_lower_than_doc_classified_evel, page.context), currentItem.docname);
                    page.classifiedDialog.showDialog(title, message);
                    page.classifiedDialog.setOnClickListener(new FileClassifiedListener(this));
                    break;
                }
                case 403002: {
                    String message = String.format(ResourceUtil.getString(R.string.copy_src_file_no_permission_do_operation, page.context), currentItem.docname);
                    page.sourceNoPermissionDialog.showDialog(title, message);
                    page.sourceNoPermissionDialog.setOnClickListener(new FileNoPermissionListener(this));
                    break;
                }
                case 403040: {
                    String message = String.format(ResourceUtil.getString(R.string.move_src_file_exist_same_type_name_file_but_no_edit_permission, page.context), currentItem.docname);
                    page.sameTypeNoEditDialog.showDialog(title, message);
                    page.sameTypeNoEditDialog.setOnClickListener(new FileSameTypeNoEditListener(this));
                    break;
                }
                case 403041: {
                    String message = String.format(ResourceUtil.getString(R.string.move_src_file_exist_different_type_and_same_name_file, page.context), currentItem.docname);
                    page.differentTypeDialog.showDialog(title, message);
                    page.differentTypeDialog.setOnClickListener(new FileDifferentTypeListener(this));
                    break;
                }
                case 404006: {
                    // Only this code also drops the item from allItems, so the redrawn list no
                    // longer shows it.
                    allItems.remove(currentItem);
                    String message = String.format(ResourceUtil.getString(R.string.copy_src_file_object_requested_not_exists, page.context), currentItem.docname);
                    page.notFoundDialog.showDialog(title, message);
                    page.notFoundDialog.setOnClickListener(new FileNotFoundListener(this));
                    break;
                }
                case 403031: {
                    final String message = String.format(ResourceUtil.getString(R.string.move_src_file_is_locked, page.context), currentItem.docname);
                    page.lockedDialog.showDialog(title, message);
                    page.lockedDialog.setOnClickListener(new FileLockedListener(this));
                    break;
                }
                case 403001: {
                    // With copyMode 3 the quota error uses mergeQuotaDialog and
                    // FileReplaceQuotaListener. Any other mode uses quotaDialog and
                    // FileQuotaListener.
                    if (copyMode == 3) {
                        String message = String.format(ResourceUtil.getString(R.string.replace_file_fail_quota_is_not_enough, page.context), currentItem.docname);
                        page.mergeQuotaDialog.showDialog(title, message);
                        page.mergeQuotaDialog.setOnClickListener(new FileReplaceQuotaListener(this));
                    } else {
                        String message = String.format(ResourceUtil.getString(R.string.dialog_copy_file_fail_quota_is_not_enough, page.context), currentItem.docname);
                        page.quotaDialog.showDialog(title, message);
                        page.quotaDialog.setOnClickListener(new FileQuotaListener(this));
                    }
                    break;
                }
                default:
                    // Any other code checks the connection. If it is up, a toast is shown and the
                    // remaining pendingItems are sent again through moveItems, which returns
                    // before the batch is finished. If it is down, the batch is cleared,
                    // showFailure is set and the page is finished.
                    if (NetworkUtil.isNetworkConnected(page.context)) {
                        ToastUtil.show(page.context, R.string.login_config_server_timeout);
                        page.moveItems(allItems, pendingItems, pendingItems, copyMode, targetItem);
                        return;
                    }
                    ListUtils.clear(pendingItems);
                    page.showFailure = true;
                    page.finish(allItems);
                    break;
            }
        }
    }
}
