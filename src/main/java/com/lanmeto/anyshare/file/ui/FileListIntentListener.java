/*
 * Launches each intent sent by the file list page from the fragment with request code 2202, so its
 * result comes back to the fragment, then collapses the main activity's menu. fragment.activity
 * must be a MainActivity for the cast to hold.
 */
package com.lanmeto.anyshare.file.ui;

import android.content.Intent;

import com.lanmeto.anyshare.file.logic.FileListPage;
import com.lanmeto.anyshare.main.ui.MainActivity;

class FileListIntentListener implements FileListPage.IntentCallback {

    final FileFragment fragment;

    FileListIntentListener(FileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onIntent(Intent intent) {
        fragment.startActivityForResult(intent, 2202);
        ((MainActivity) fragment.activity).collapseMenu();
    }
}
