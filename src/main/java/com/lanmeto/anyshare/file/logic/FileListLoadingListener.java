/*
 * Holds a FileListPage reference as the page's LoadingPage.LoadingListener; the shown code
 * declares no callbacks in it.
 */
package com.lanmeto.anyshare.file.logic;

import com.lanmeto.anyshare.appwidght.LoadingPage;

class FileListLoadingListener implements LoadingPage.LoadingListener {

    final FileListPage page;

    FileListLoadingListener(FileListPage page) {
        this.page = page;
    }
}
