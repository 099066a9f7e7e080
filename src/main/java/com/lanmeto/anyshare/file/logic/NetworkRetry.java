/*
 * Network callback for an upload from the file list: a retry gives the same items back to the
 * page's presenter to prepare the upload again, and a cancel does nothing.
 */
package com.lanmeto.anyshare.file.logic;

import com.lanmeto.anyshare.util.NetworkUtil;

import java.util.ArrayList;

class NetworkRetry implements NetworkUtil.NetworkCallback {

    final FileListPage page;
    final ArrayList items;

    NetworkRetry(FileListPage page, ArrayList items) {
        this.page = page;
        this.items = items;
    }

    @Override
    public void onRetry() {
        page.filePresenter.prepareUpload(items);
    }

    @Override
    public void onCancel() {
    }
}
