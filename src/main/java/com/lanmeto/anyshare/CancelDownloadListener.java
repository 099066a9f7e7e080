package com.lanmeto.anyshare;

import android.view.View;

/**
 * Cancel of the update download: the download stops and the app goes on.
 */
class CancelDownloadListener implements View.OnClickListener {
    final AppStartActivity activity;

    CancelDownloadListener(AppStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.downloading = false;
        activity.downloadDialog.dismiss();
        activity.openNextScreen();
    }
}
