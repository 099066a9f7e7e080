/*
 * Continues a download after NetworkUtil.checkDownloadNetwork asks the user about the current
 * network. Confirming starts the transport for the held item; cancelling does nothing.
 */
package com.lanmeto.anyshare.search.presenter;

import com.lanmeto.anyshare.util.NetworkUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;

class DownloadPermissionCallback implements NetworkUtil.NetworkCallback {
    final SearchPresenter presenter;
    final ANObjectItem item;

    DownloadPermissionCallback(SearchPresenter parent, ANObjectItem item) {
        this.presenter = parent;
        this.item = item;
    }

    @Override
    public void onConfirm() {
        presenter.startTransport(item);
    }

    @Override
    public void onCancel() {
    }
}
