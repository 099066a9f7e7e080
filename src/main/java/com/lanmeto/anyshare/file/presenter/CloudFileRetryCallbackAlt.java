/*
 * Network prompt handler for cloud downloads. Retry resumes the presenter's queue through
 * downloadNext with the flag given at construction, and cancel clears downloadQueue, discarding
 * every item still waiting.
 */
package com.lanmeto.anyshare.file.presenter;

import com.lanmeto.anyshare.util.NetworkUtil;

class CloudFileRetryCallbackAlt implements NetworkUtil.NetworkCallback {
    final boolean downloadFlag;
    final CloudFileOperatePresenter presenter;

    CloudFileRetryCallbackAlt(CloudFileOperatePresenter cloudFileOperatePresenter, boolean z) {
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
