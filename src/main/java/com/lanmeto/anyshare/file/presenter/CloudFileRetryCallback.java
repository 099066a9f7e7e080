/*
 * Answers a network prompt during cloud downloads. onRetry calls downloadNext for the presenter
 * with the stored flag, and onCancel empties downloadQueue, so the remaining items are dropped.
 */
package com.lanmeto.anyshare.file.presenter;

import com.lanmeto.anyshare.util.NetworkUtil;

class CloudFileRetryCallback implements NetworkUtil.NetworkCallback {
    final boolean downloadFlag;
    final CloudFileOperatePresenter presenter;

    CloudFileRetryCallback(CloudFileOperatePresenter cloudFileOperatePresenter, boolean z) {
        this.presenter = cloudFileOperatePresenter;
        this.downloadFlag = z;
    }

    @Override
    public void onRetry() {
        CloudFileOperatePresenter.downloadNext(this.presenter, this.downloadFlag);
    }

    @Override
    public void onCancel() {
        this.presenter.downloadQueue.clear();
    }
}
