/*
 * Adapts TransportClient download callbacks into changes on the owning DownloadTask's data. It
 * then calls notifyListener so DownloadStatusListener can react. Progress sets status 2, a
 * non-fatal error while online sets status 5, and onStart records completion as status 4.
 */
package com.lanmeto.anyshare.transport.logic;

import android.text.TextUtils;

import com.lanmeto.libcommon.util.LogUtil;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.TransportClient;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

class DownloadTaskCallback implements TransportClient.DownloadCallback {
    final DownloadTask task;

    DownloadTaskCallback(DownloadTask t) {
        task = t;
    }

    @Override
    public void onProgress(long currentProgress, long totalSize,
                           String downloadSpeed) {
        task.taskData.status = 2;
        // The percent uses float division: 512 of 2048 bytes gives 0.25 * 100 = 25. A totalSize of
        // 0 yields NaN or Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        task.taskData.progress = (int) ((float) currentProgress / totalSize * 100);
        String sizeProgress = String.format("%s / %s",
                SdcardFileUtil.formatSize(currentProgress),
                SdcardFileUtil.formatSize(task.taskData.size));
        task.taskData.sizeprogress = sizeProgress;
        // An empty speed keeps the last value shown.
        if (!TextUtils.isEmpty(downloadSpeed))
            task.taskData.speed = downloadSpeed;
        task.notifyListener();
    }

    @Override
    public void onError(Exception e, ConcreteInfo errorinfo) {
        if (e != null)
            LogUtil.d("DownloadTask", "DownloadTask-->e-->" + e.getMessage());
        if (errorinfo != null) {
            LogUtil.d("DownloadTask", "DownloadTask-->errorInfo-->"
                    + errorinfo.errorCode + "-->" + errorinfo.message);
            if (task.isFatalError(errorinfo.errorCode))
                return;
        }
        // Errors while offline change nothing here; status is only set when a network is reported.
        if (NetworkUtil.isNetworkConnected(task.context)) {
            task.taskData.status = 5;
            // Without error info the code is -1, which matches none of the listener's no-retry
            // codes.
            task.taskData.errorCode = (errorinfo != null) ? errorinfo.errorCode
                    : -1;
            task.taskData.speed = "0KB/s";
            task.notifyListener();
        }
    }

    @Override
    public void onStart() {
        task.finished = true;
        // Status 4 drives the listener's completion path, and sizeprogress shows the full size on
        // both sides.
        task.taskData.status = 4;
        String sizeProgress = String.format("%s / %s",
                SdcardFileUtil.formatSize(task.taskData.size),
                SdcardFileUtil.formatSize(task.taskData.size));
        task.taskData.sizeprogress = sizeProgress;
        task.taskData.objectItem.mDownloadDate = System.currentTimeMillis();
        task.notifyListener();

    }

}
