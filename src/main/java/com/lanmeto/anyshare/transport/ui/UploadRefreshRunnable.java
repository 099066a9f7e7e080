/*
 * Refreshes the fragment's uploading tasks and then its uploaded items, the same two steps
 * UploadHandler runs for code 9999.
 */
package com.lanmeto.anyshare.transport.ui;

class UploadRefreshRunnable implements Runnable {
    final UploadFragment fragment;

    UploadRefreshRunnable(UploadFragment uploadFragment) {
        this.fragment = uploadFragment;
    }

    public void run() {
        fragment.refreshUploadingTasks();
        fragment.refreshUploadedItems();
    }
}
