/*
 * Handles a failed folder load. If there is a current item and no retry has been made yet, it sets
 * presenter.hasRefreshed and calls refresh again with the same docId and sortBy. Otherwise it
 * shows the cached documents for path, with a message that says whether the network was missing or
 * the server was invalid.
 */
package com.lanmeto.anyshare.file.presenter;

import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.eshare.R;

class LoadFolderRetryListener implements NetworkUtil.NetworkCallback {
    final CloudFileOperatePresenter presenter;
    final String docId;
    final String sortBy;
    final String path;

    LoadFolderRetryListener(CloudFileOperatePresenter presenter, String docId, String sortBy, String path) {
        this.presenter = presenter;
        this.docId = docId;
        this.sortBy = sortBy;
        this.path = path;
    }

    // Retry the refresh once before falling back to the cached documents
    @Override
    public void onNoNetwork() {
        if (this.presenter.getCurrentItem() == null || this.presenter.hasRefreshed) {
            // Clearing the flag gives the next load its own single retry. onServerInvalid leaves
            // the flag set.
            this.presenter.hasRefreshed = false;
            this.presenter.loadCachedDocs(this.presenter.context.getResources().getString(R.string.login_config_nonetwork), this.path);
            return;
        }
        this.presenter.hasRefreshed = true;
        this.presenter.refresh(this.docId, this.sortBy);
    }

    @Override
    public void onServerInvalid() {
        if (this.presenter.getCurrentItem() == null || this.presenter.hasRefreshed) {
            this.presenter.loadCachedDocs(this.presenter.context.getResources().getString(R.string.login_config_server_notvalid), this.path);
            return;
        }
        this.presenter.hasRefreshed = true;
        this.presenter.refresh(this.docId, this.sortBy);
    }
}
