/*
 * Carries the start screen's update check and download results onto the UI thread. Each message
 * reads fields of AppStartActivity (versionInfo, downloading, progress, downloadDialog) and moves
 * it on through showDownloadDialog, installApk or openNextScreen. The update-found case stores the
 * dialog it builds in checkDialog. Messages that arrive for a finishing activity are ignored.
 */
package com.lanmeto.anyshare;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;

/**
 * Start screen messages, on the main thread: 1 update available (ask), 2 no update, 3 download
 * progress (obj: size text), 4 download done (install), 5 download failed.
 */
class MainHandler extends Handler {
    final AppStartActivity activity;

    MainHandler(AppStartActivity activity) {
        // Bound to the main looper instead of the creating thread, so background threads can post
        // here and the activity's views and dialogs are still touched on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // A message that arrives after the activity has begun finishing is dropped, so no dialog
        // is built on it and no next screen is opened.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 1:
                // The dialog is not cancelable, so it ends only through its two buttons, and each
                // of them leads on; the start screen cannot stall with no choice made.
                activity.checkDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.dialog_title_prompt)
                        .setMessage(activity.getString(R.string.update_found, activity.versionInfo.getVersionName()))
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.showDownloadDialog();
                            }
                        })
                        .setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.openNextScreen();
                            }
                        })
                        .show();
                break;
            case 2:
                activity.openNextScreen();
                break;
            case 3:
                // The percentage comes from the activity's progress field, not from the message,
                // and nothing is drawn once downloading is false; with progress 42 the label reads
                // 42%.
                if (activity.downloading) {
                    activity.progressBar.setProgress(activity.progress);
                    activity.progressText1.setText(activity.progress + "%");
                    activity.progressText2.setText((String) msg.obj);
                }
                break;
            case 4:
                activity.downloadDialog.dismiss();
                // Once the installer is up the splash waits; onResume goes on when it is left.
                if (!activity.installApk()) {
                    activity.openNextScreen();
                }
                break;
            case 5:
                activity.downloadDialog.dismiss();
                ToastUtil.show(activity, R.string.update_download_failed);
                activity.openNextScreen();
                break;
        }
    }
}
