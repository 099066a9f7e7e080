/*
 * Turns download messages into UI steps for OtherFileDownOpenActivity, on the looper of the
 * creating thread. On completion (10000) it fills the progress, closes the screen and opens the
 * downloaded file, or only closes the screen when there is no item, and then unregisters the
 * network receiver. 9999 updates progress from arg1 and obj. A network failure (1001) shows a
 * toast, pauses a stored task in status 7 and closes the screen.
 */
package com.lanmeto.anyshare.preview.ui;

import android.os.Handler;
import android.os.Message;

import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;

class OtherFileDownHandler extends Handler {
    final OtherFileDownOpenActivity activity;

    OtherFileDownHandler(OtherFileDownOpenActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10000:// 下载完成
                if (activity.item != null) {
                    activity.updateProgress(activity.item.size, activity.item.size);
                    // finish only schedules the close, so the activity can still launch the
                    // downloaded file on the next line.
                    activity.finish();
                    activity.openDownloadedFile();
                } else {
                    activity.finish();
                }
                activity.netReceiver.unregister();
                break;
            case 9999:// 下载  设置button,文字, 进度
                int percent = msg.arg1;
                String str = (String) msg.obj;  //文字
                activity.setProgress(percent, str);
                break;
            case 1001:// 网络请求失败
                ToastUtil.show(activity.context, ResourceUtil.getString(R.string.network_connect_failure, activity.context));
                if (activity.item != null && activity.downloadDBHelper.getTask(activity.item.docid) != null
                        && activity.downloadDBHelper.getTask(activity.item.docid).status == 7) {
                    activity.taskManager.pauseTask(activity.downloadDBHelper.getTask(activity.item.docid));
                }
                activity.finish();
                break;
            default:
                break;
        }
    }
}
