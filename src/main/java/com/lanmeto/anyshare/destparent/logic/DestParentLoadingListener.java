/*
 * Keeps the owning page for the LoadingPage listener set in initLoadingPage, and overrides no
 * methods.
 */
package com.lanmeto.anyshare.destparent.logic;

import com.lanmeto.anyshare.appwidght.LoadingPage;

class DestParentLoadingListener implements LoadingPage.LoadingListener {
    final DestParentFileListPage page;

    DestParentLoadingListener(DestParentFileListPage page) {
        this.page = page;
    }
}
