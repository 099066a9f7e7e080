/*
 * Handles the outcome of one queued cloud download for CloudFileOperatePresenter and changes its
 * downloadQueue, counters and flags directly. onFinish removes the item, counts it, hands it to
 * DownloadClient, posts a TaskEvents.ErrorEvent once per run, updates progress and calls
 * downloadNext. onError sorts failures into not-found, classified-level, no-permission,
 * other-online and offline cases. The first three show a toast and stop for a single download, or
 * show a dialog whose listener continues a batch. Other online errors show a toast and continue,
 * and offline clears the queue. Outside the offline path, a set refreshFlag makes either method
 * empty the queue and return.
 */
package com.lanmeto.anyshare.file.presenter;

import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.util.ListUtils;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.TransportClient;

import org.greenrobot.eventbus.EventBus;

class CloudDownloadCallback implements TransportClient.BaseCallback {
    final CloudFileOperatePresenter presenter;
    final ANObjectItem item;
    final boolean download;

    CloudDownloadCallback(CloudFileOperatePresenter cloudFileOperatePresenter, ANObjectItem aNObjectItem, boolean z) {
        this.presenter = cloudFileOperatePresenter;
        this.item = aNObjectItem;
        this.download = z;
    }

    @Override
    public void onFinish() {
        // With refreshFlag set, the queue is emptied before anything is counted, and downloadNext
        // is never reached.
        if (this.presenter.refreshFlag) {
            if (!ListUtils.isEmpty(this.presenter.downloadQueue)) {
                ListUtils.clear(this.presenter.downloadQueue);
            }
            return;
        }
        // The item leaves the queue before downloadNext runs. deleteTotal rises for every handled
        // item, success or failure, while deleteDone rises only on the failure branches.
        this.presenter.downloadQueue.remove(this.item);
        this.presenter.deleteTotal++;
        DownloadClient.getInstance().download(this.item, this.download);
        // While cancelFlag stays true, later finished items skip the event, so only the first one
        // in a run posts ErrorEvent(5).
        if (!this.presenter.cancelFlag) {
            this.presenter.cancelFlag = true;
            EventBus.getDefault().post(new TaskEvents.ErrorEvent(5));
        }
        // Progress uses the queue size after removal: with three items queued, the first finished
        // one reports 2.
        this.presenter.updateDownloadProgress(this.presenter.downloadQueue.size(), this.download);
        CloudFileOperatePresenter.downloadNext(this.presenter, this.download);
    }

    @Override
    public void onError(Exception exception, ConcreteInfo concreteInfo) {
        // 404006 is handled first, in the final else. 403065 and 403002 come next, and any other
        // code is split by connectivity. A null concreteInfo skips both code checks and goes to
        // the connectivity branches.
        if (concreteInfo == null || concreteInfo.errorCode != 404006) {
            if (concreteInfo != null && concreteInfo.errorCode == 403065) {
                if (this.presenter.refreshFlag) {
                    if (!ListUtils.isEmpty(this.presenter.downloadQueue)) {
                        ListUtils.clear(this.presenter.downloadQueue);
                        return;
                    }
                    return;
                }
                this.presenter.deleteTotal++;
                this.presenter.deleteDone++;
                String title = ResourceUtil.getString2(R.string.dialog_title_prompt, this.presenter.context);
                // This message names the item by display.
                String message = String.format(ResourceUtil.getString2(R.string.dialog_download_file_level_is_lower_than_doc_classified_evel, this.presenter.context), new Object[]{this.item.display});
                // A single download reports by toast, drops the item and stops. In a batch the
                // dialog listener drops it and goes on with the queue.
                if (this.presenter.singleDownload) {
                    ToastUtil.showText(this.presenter.context, message);
                    this.presenter.downloadQueue.remove(this.item);
                    this.presenter.updateDownloadProgress(this.presenter.downloadQueue.size(), this.download);
                    return;
                }
                // In a batch the item stays queued until the dialog listener handles it, so
                // downloading pauses while the dialog is open.
                this.presenter.dialogManager3.setOnClickListener(new DownloadClassifiedListener(this));
                this.presenter.dialogManager3.showDialog(title, message);
            } else if (concreteInfo != null && concreteInfo.errorCode == 403002) {
                if (this.presenter.refreshFlag) {
                    if (!ListUtils.isEmpty(this.presenter.downloadQueue)) {
                        ListUtils.clear(this.presenter.downloadQueue);
                        return;
                    }
                    return;
                }
                this.presenter.deleteTotal++;
                this.presenter.deleteDone++;
                String title = ResourceUtil.getString2(R.string.dialog_title_prompt, this.presenter.context);
                String message = String.format(ResourceUtil.getString2(R.string.dialog_download_no_permission_do_operation, this.presenter.context), new Object[]{this.item.docname});
                if (this.presenter.singleDownload) {
                    ToastUtil.showText(this.presenter.context, message);
                    this.presenter.downloadQueue.remove(this.item);
                    // 403002 names the item by docname rather than display.
                    this.presenter.updateDownloadProgress(this.presenter.downloadQueue.size(), this.download);
                    return;
                }
                this.presenter.dialogManager2.setOnClickListener(new DownloadNoPermissionListener(this));
                this.presenter.dialogManager2.showDialog(title, message);
            } else if (NetworkUtil.isNetworkConnected(this.presenter.context)) {
                if (this.presenter.refreshFlag) {
                    if (!ListUtils.isEmpty(this.presenter.downloadQueue)) {
                        ListUtils.clear(this.presenter.downloadQueue);
                        return;
                    }
                    return;
                }
                this.presenter.deleteTotal++;
                this.presenter.deleteDone++;
                String message = String.format(ResourceUtil.getString2(R.string.dialog_download_file_fail, this.presenter.context), new Object[]{this.item.display});
                ToastUtil.showText(this.presenter.context, message);
                this.presenter.downloadQueue.remove(this.item);
                this.presenter.updateDownloadProgress(this.presenter.downloadQueue.size(), this.download);
                CloudFileOperatePresenter.downloadNext(this.presenter, this.download);
            } else {
                // Offline: the whole queue is dropped, neither counter moves, and refreshFlag is
                // not checked on this path.
                ToastUtil.showToast(this.presenter.context, R.string.login_config_server_timeout);
                this.presenter.downloadQueue.clear();
            }
        } else if (this.presenter.refreshFlag) {
            if (!ListUtils.isEmpty(this.presenter.downloadQueue)) {
                ListUtils.clear(this.presenter.downloadQueue);
                return;
            }
            return;
        } else {
            // Not found: counted as a failure, then handled by toast for a single download or by
            // dialogManager1 in a batch, like the other dialog cases.
            this.presenter.deleteTotal++;
            this.presenter.deleteDone++;
            String title = ResourceUtil.getString2(R.string.dialog_title_prompt, this.presenter.context);
            String message = String.format(ResourceUtil.getString2(R.string.dialog_download_object_requested_not_exists, this.presenter.context), new Object[]{this.item.display});
            if (this.presenter.singleDownload) {
                ToastUtil.showText(this.presenter.context, message);
                this.presenter.downloadQueue.remove(this.item);
                this.presenter.updateDownloadProgress(this.presenter.downloadQueue.size(), this.download);
                return;
            }
            this.presenter.dialogManager1.setOnClickListener(new DownloadNotFoundListener(this));
            this.presenter.dialogManager1.showDialog(title, message);
            return;
        }
    }
}
