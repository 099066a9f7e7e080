/*
 * Network-failure handler for FolderListLoadCallback. For no network or an invalid server it loads
 * the locally stored files of the wrapped callback's parentId through loadDbFiles, passing the
 * matching string resource as the message.
 */
package com.lanmeto.anyshare.file.presenter;

import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.eshare.R;

class FolderListNetworkCallback implements NetworkUtil.NetworkCallback {
    final FolderListLoadCallback loadCallback;

    FolderListNetworkCallback(FolderListLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onNoNetwork() {
        String tip = this.loadCallback.presenter.context.getResources().getString(R.string.login_config_nonetwork);
        this.loadCallback.presenter.loadDbFiles(this.loadCallback.parentId, tip);
    }

    @Override
    public void onServerInvalid() {
        String tip = this.loadCallback.presenter.context.getResources().getString(R.string.login_config_server_notvalid);
        this.loadCallback.presenter.loadDbFiles(this.loadCallback.parentId, tip);
    }
}
