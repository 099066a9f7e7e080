/*
 * Network-failure handler for FileListLoadCallback. For no network or an invalid server it loads
 * cached documents for the wrapped callback's path, passing the matching string resource as the
 * message, and reads the presenter and path from that callback.
 */
package com.lanmeto.anyshare.file.presenter;

import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.eshare.R;

class FileListNetworkCallback implements NetworkUtil.NetworkCallback {
    final FileListLoadCallback loadCallback;

    FileListNetworkCallback(FileListLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onNoNetwork() {
        String tip = this.loadCallback.presenter.context.getResources().getString(R.string.login_config_nonetwork);
        this.loadCallback.presenter.loadCachedDocs(tip, this.loadCallback.path);
    }

    @Override
    public void onServerInvalid() {
        String tip = this.loadCallback.presenter.context.getResources().getString(R.string.login_config_server_notvalid);
        this.loadCallback.presenter.loadCachedDocs(tip, this.loadCallback.path);
    }
}
