/*
 * Handler that, for message code 9999 only, refreshes the fragment's uploading tasks and then its
 * uploaded items; every other message is ignored.
 */
package com.lanmeto.anyshare.transport.ui;

import android.os.Handler;
import android.os.Message;

class UploadHandler extends Handler {
    final UploadFragment fragment;

    UploadHandler(UploadFragment uploadFragment) {
        this.fragment = uploadFragment;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 9999: {
                fragment.refreshUploadingTasks();
                fragment.refreshUploadedItems();
                break;
            }
        }
    }
}
