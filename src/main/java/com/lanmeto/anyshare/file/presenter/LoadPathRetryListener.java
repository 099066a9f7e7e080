/*
 * Falls back to the documents stored locally under parentId when loading from the server fails.
 * The message it passes to loadDbFiles tells a missing network apart from an invalid server.
 */
package com.lanmeto.anyshare.file.presenter;

import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.eshare.R;

class LoadPathRetryListener implements NetworkUtil.NetworkCallback {
    final CloudFileOperatePresenter presenter;
    final String parentId;

    LoadPathRetryListener(CloudFileOperatePresenter presenter, String parentId) {
        this.presenter = presenter;
        this.parentId = parentId;
    }

    @Override
    public void onNoNetwork() {
        this.presenter.loadDbFiles(this.parentId, this.presenter.context.getResources().getString(R.string.login_config_nonetwork));
    }

    @Override
    public void onServerInvalid() {
        // Unlike the folder load, no refresh is tried again here.
        this.presenter.loadDbFiles(this.parentId, this.presenter.context.getResources().getString(R.string.login_config_server_notvalid));
    }
}
