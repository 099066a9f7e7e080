/*
 * Routes each change reported by a running upload into the UploadManager's lists, its two database
 * tables and EventBus, chosen by data.state.
 */
package com.lanmeto.anyshare.transport.logic;

import android.text.TextUtils;

import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.anyshare.transport.bean.UploadTaskData;
import com.example.asacpubliclibrary.bean.ANObjectItem;

import org.greenrobot.eventbus.EventBus;

/**
 * Applies a running upload's change to the manager: state 3 moves the task into the uploaded
 * history (events 1006 when the server gave the file another name, then 1004), state 5 keeps it
 * as failed (1005); both let the next task start. Anything else is progress (1000).
 */
class UploadTaskListener implements TaskListener<UploadTaskData> {
    final UploadManager manager;

    UploadTaskListener(UploadManager m) {
        manager = m;
    }

    @Override
    public void onTaskChanged(UploadTaskData data) {
        if (data == null)
            return;
        switch (data.state) {
            case 3:
                // The task is removed before ensureScheduled below, so it no longer counts as
                // running when the next task is picked.
                manager.runningTasks.remove(data.taskId);
                manager.tasks.remove(data);
                manager.taskDb.delete(data.taskId);
                ANObjectItem item = data.objectItem;
                for (ANObjectItem old : manager.items) {
                    // An older history entry for the same docid is replaced. The break ends the
                    // loop right after the removal, so iteration never goes on over the list it
                    // has just changed.
                    if (old.docid != null && old.docid.equals(item.docid)) {
                        manager.items.remove(old);
                        break;
                    }
                }
                // The new entry goes to the front, matching the newest-first order of the history.
                manager.items.add(0, item);
                manager.historyDb.insert(item);
                String localName = data.getUploadFileInfo().name;
                // Example: a local file "a.txt" stored on the server as "a(1).txt" posts 1006 with
                // the server name "a(1).txt".
                if (!TextUtils.isEmpty(localName) && !localName.equals(item.docname)) {
                    EventBus.getDefault().post(new TaskEvents.UploadEvent(1006, data, item.docname));
                }
                EventBus.getDefault().post(new TaskEvents.UploadEvent(1004, data, item));
                manager.ensureScheduled();
                break;
            case 5:
                manager.runningTasks.remove(data.taskId);
                // A failed task stays in tasks, and its row keeps state 5, with resume data only
                // if its result was successful.
                manager.taskDb.update(data.taskId, data);
                EventBus.getDefault().post(new TaskEvents.UploadEvent(1005, data));
                manager.ensureScheduled();
                break;
            default:
                // Every other state is written to the row each time, so the stored progress always
                // follows the last report.
                manager.taskDb.update(data.taskId, data);
                EventBus.getDefault().post(new TaskEvents.UploadEvent(1000));
                break;
        }
    }
}
