/*
 * Turns numeric download messages into UI updates on FilePreviewActivity, running on the looper of
 * the thread that created it. Code 10000 marks completion: the progress is filled to the item's
 * size, the view state switches and the network receiver is unregistered. 9999 carries a percent
 * in arg1 and a label in obj. 1001 reports a network failure and stores status 7 on the item's
 * task. 1002 restarts the stored task in a way that depends on its status.
 */
package com.lanmeto.anyshare.preview.ui;

import android.os.Handler;
import android.os.Message;

import com.lanmeto.anyshare.transport.bean.DownloadTaskData;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;

class FilePreviewHandler extends Handler {
    final FilePreviewActivity activity;

    FilePreviewHandler(final FilePreviewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10000:// 下载完成
                if (activity.item != null) {
                    // Passing size as both current and total forces the bar to full even if the
                    // last progress message fell short.
                    activity.setProgress(activity.item.size, activity.item.size);
                    activity.updateViewState(1);
                }
                activity.netReceiver.unregister();
                break;
            case 9999:// 下载  设置button,文字, 进度
                int percent = msg.arg1;
                String str = (String) msg.obj;  //文字
                activity.showProgress(percent, str);
                break;
            case 1001:// 网络请求失败
                ToastUtil.show(activity.context,ResourceUtil.getString(R.string.network_connect_failure,activity.context));
                if (activity.item != null) {
                    DownloadTaskData temp = activity.downloadDBHelper.getTask(activity.item.docid);
                    if (temp != null) {
                        temp.status = 7;
                        activity.downloadDBHelper.updateTaskStatus(temp.taskId, temp);
                    }
                }
                break;
            case 1002:
                // Statuses 3, 1, 7 and 8 are resumed directly; each part of the condition queries
                // the database again, so it tests the row as currently stored.
                if (activity.item != null && activity.downloadDBHelper.getTask(activity.item.docid) != null
                        && (activity.downloadDBHelper.getTask(activity.item.docid).status == 3 ||
                        activity.downloadDBHelper.getTask(activity.item.docid).status == 1 ||
                        activity.downloadDBHelper.getTask(activity.item.docid).status == 7 ||
                        activity.downloadDBHelper.getTask(activity.item.docid).status == 8)) {
                    activity.taskManager.resumeTask(activity.downloadDBHelper.getTask(activity.item.docid), true);
                }
                // Status 2 is restarted by a pause followed by a resume, each given a freshly read
                // task; this check runs after the branch above and queries again.
                if (activity.item != null && activity.downloadDBHelper.getTask(activity.item.docid) != null
                        && activity.downloadDBHelper.getTask(activity.item.docid).status == 2) {
                    activity.taskManager.pauseTask(activity.downloadDBHelper.getTask(activity.item.docid));
                    activity.taskManager.resumeTask(activity.downloadDBHelper.getTask(activity.item.docid), true);
                }
                break;
            default:
                break;
        }
    }
}
