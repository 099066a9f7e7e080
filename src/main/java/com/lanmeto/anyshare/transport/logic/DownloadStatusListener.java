/*
 * Turns each status change reported by a download task into bookkeeping on the shared
 * DownloadManager. It edits the running, waiting and task collections, persists status to the task
 * database and moves finished items into download history. It also posts EventBus events for the
 * UI. After most outcomes it calls ensureScheduled so the next queued download can start; statuses
 * not listed in the switch are ignored.
 */
package com.lanmeto.anyshare.transport.logic;

import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.anyshare.transport.bean.DownloadTaskData;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;

import org.greenrobot.eventbus.EventBus;

class DownloadStatusListener implements TaskListener<DownloadTaskData> {
    final DownloadManager manager;

    DownloadStatusListener(DownloadManager m) {
        manager = m;
    }

    @Override
    public void onTaskChanged(DownloadTaskData data) {
        // DownloadTask.notifyListener always passes its taskData, so null could only come from
        // another caller; it is ignored.
        if (data == null)
            return;
        switch (data.status) {
            // Error: the task leaves the running map first and is provisionally set to status 3.
            case 5:
                if (manager.runningTasks.containsKey(data.taskId)) {
                    manager.runningTasks.remove(data.taskId);
                }
                data.status = 3;
                if (NetworkUtil.isNetworkConnected(manager.context)) {
                    // 这些错误码不再重试
                    if (403002 == data.errorCode || 404006 == data.errorCode || 403065 == data.errorCode) {
                        data.status = 5;
                        manager.taskDb.updateTaskStatus(data.taskId, data);
                        EventBus.getDefault().post(new TaskEvents.DownloadEvent(1005, data));
                    } else {
                        data.status = 3;
                        manager.taskDb.updateTaskStatus(data.taskId, data);
                        EventBus.getDefault().post(new TaskEvents.DownloadEvent(1001, data));
                    }
                    manager.ensureScheduled();
                } else {
                    manager.taskDb.updateTaskStatus(data.taskId, data);
                    EventBus.getDefault().post(new TaskEvents.DownloadEvent(1005, data));
                }
                break;
            case 2:
                // Progress: each progress tick is written to the task database.
                manager.taskDb.updateTaskStatus(data.taskId, data);
                EventBus.getDefault().post(new TaskEvents.DownloadEvent(1000));
                break;
            case 3:
                // Pause: nothing is written to the database here.
                EventBus.getDefault().post(new TaskEvents.DownloadEvent(1001));
                manager.ensureScheduled();
                break;
            case 4:
                // Completion: the task is dropped from every in-memory collection and from the
                // task database before it is recorded as history.
                if (manager.runningTasks.containsKey(data.taskId)) {
                    manager.runningTasks.remove(data.taskId);
                }
                if (manager.waitingTasks.contains(data)) {
                    manager.waitingTasks.remove(data);
                }
                manager.tasks.remove(data);
                manager.taskDb.deleteTask(data.taskId);
                ANObjectItem item = new ANObjectItem();
                item = data.objectItem;
                ANObjectItem item2 = manager.historyDb.getHistory(item.docid);
                // A returned record with a non-null docid means an entry for this docid already
                // exists. It is removed before saveHistory writes the new one.
                if (item2.docid != null) {
                    manager.removeHistory(item);
                }
                manager.historyDb.saveHistory(item);
                if (!manager.downloadedItems.contains(item)) {
                    // New downloads go to the front of the downloaded list, and an item already
                    // present is not added twice.
                    manager.downloadedItems.add(0, item);
                }

                EventBus.getDefault().post(new TaskEvents.DownloadEvent(1002, data));
                EventBus.getDefault().post(
                        new TaskEvents.ResultEvent(5, data.objectItem));
                // When nothing is waiting or running, 1003 is posted instead of scheduling.
                if (manager.waitingTasks != null && manager.waitingTasks.isEmpty()
                        && manager.runningTasks != null && manager.runningTasks.isEmpty()) {
                    EventBus.getDefault().post(new TaskEvents.DownloadEvent(1003));
                } else {
                    manager.ensureScheduled();
                }
                break;
            case 6:
                // Cancel: notify the UI and move on to the next task.
                EventBus.getDefault().post(new TaskEvents.DownloadEvent(1006));
                manager.ensureScheduled();
                break;
        }
    }

}
