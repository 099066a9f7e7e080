package com.lanmeto.anyshare.transport.logic;

import android.content.Context;
import android.text.TextUtils;

import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.anyshare.transport.bean.DownloadTaskData;
import com.lanmeto.anyshare.transport.db.DownloadTaskDBHelper;
import com.lanmeto.anyshare.transport.db.DownloadedHistoryDBHelper;
import com.lanmeto.anyshare.util.CacheUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Download engine behind DownloadService. Unfinished tasks live in tasks and taskDb, finished
 * items in downloadedItems and historyDb. Waiting tasks run one at a time in queue order; each
 * running task reports through DownloadStatusListener.
 */
public class DownloadManager {
    final Context context;
    final DownloadTaskDBHelper taskDb;
    final DownloadedHistoryDBHelper historyDb;
    ArrayList<DownloadTaskData> tasks;
    ArrayList<DownloadTaskData> waitingTasks = new ArrayList<DownloadTaskData>();
    LinkedHashMap<String, DownloadTask> runningTasks = new LinkedHashMap<String, DownloadTask>();
    ArrayList<ANObjectItem> downloadedItems;
    private final TaskListener<DownloadTaskData> statusListener = new DownloadStatusListener(this);

    public DownloadManager(Context c) {
        context = c;
        taskDb = new DownloadTaskDBHelper(c);
        historyDb = new DownloadedHistoryDBHelper(c);
        tasks = taskDb.getAllTasks();
        downloadedItems = historyDb.getAllHistory();
        // Tasks left running or waiting by the last run wait again; paused and failed ones stay.
        for (DownloadTaskData task : tasks) {
            if (task.status != 3 && task.status != 5) {
                task.status = 1;
                waitingTasks.add(task);
            }
        }
        if (!tasks.isEmpty()) {
            EventBus.getDefault().post(new TaskEvents.DownloadEvent(999));
        }
        ensureScheduled();
    }

    /**
     * Queues a download. A task already in the list for the same docid is queued again unless it
     * runs.
     */
    public void startTask(DownloadTaskData data, boolean openFile) {
        data.isOpenFile = openFile;
        DownloadTaskData task = findTask(data.taskId);
        if (task == null) {
            task = data;
            tasks.add(task);
            taskDb.saveTask(task);
            // A new task starts from nothing: an earlier version's file there is not resumed.
            new File(getSavePath(task.objectItem)).delete();
        } else {
            task.isOpenFile = task.isOpenFile || openFile;
        }
        if (!runningTasks.containsKey(task.taskId) && !waitingTasks.contains(task)) {
            task.status = 1;
            waitingTasks.add(task);
            taskDb.updateTaskStatus(task.taskId, task);
        }
        EventBus.getDefault().post(new TaskEvents.DownloadEvent(1000));
        ensureScheduled();
    }

    /**
     * Queues the task in front and starts it at once; a running download goes back to waiting.
     */
    public void startTaskNow(DownloadTaskData data) {
        DownloadTaskData task = findTask(data.taskId);
        if (task == null) {
            startTask(data, data.isOpenFile);
            task = data;
        }
        task.isOpenFile = data.isOpenFile;
        if (runningTasks.containsKey(task.taskId)) {
            return;
        }
        for (DownloadTask running : new ArrayList<DownloadTask>(runningTasks.values())) {
            running.clearListener();
            running.pause();
            DownloadTaskData other = running.getTaskData();
            runningTasks.remove(other.taskId);
            other.status = 1;
            waitingTasks.add(0, other);
            taskDb.updateTaskStatus(other.taskId, other);
        }
        waitingTasks.remove(task);
        waitingTasks.add(0, task);
        ensureScheduled();
    }

    /**
     * Pauses a running or waiting task (status 3). With needExit the running download stops
     * without reporting to the listener.
     */
    public void pauseTask(DownloadTaskData data, boolean needExit) {
        DownloadTaskData task = findTask(data.taskId);
        if (task == null) {
            return;
        }
        waitingTasks.remove(task);
        DownloadTask running = runningTasks.remove(task.taskId);
        if (running != null) {
            if (needExit) {
                running.clearListener();
            }
            running.pause();
        } else {
            task.status = 3;
            EventBus.getDefault().post(new TaskEvents.DownloadEvent(1001));
        }
        task.status = 3;
        data.status = 3;
        taskDb.updateTaskStatus(task.taskId, task);
        if (needExit) {
            ensureScheduled();
        }
    }

    /**
     * Removes the task from the list and deletes its partly downloaded file.
     */
    public void cancelTask(DownloadTaskData data) {
        DownloadTaskData task = findTask(data.taskId);
        if (task == null) {
            return;
        }
        tasks.remove(task);
        waitingTasks.remove(task);
        DownloadTask running = runningTasks.remove(task.taskId);
        if (running != null) {
            running.clearListener();
            running.cancel();
        }
        taskDb.deleteTask(task.taskId);
        new File(getSavePath(task.objectItem)).delete();
        EventBus.getDefault().post(new TaskEvents.DownloadEvent(1004));
        ensureScheduled();
    }

    /**
     * Deletes a finished download: its history entry and its local file.
     */
    public void deleteItem(ANObjectItem item) {
        ANObjectItem done = findItem(item.docid);
        if (done != null) {
            new File(getSavePath(done)).delete();
        }
        removeHistory(item);
        EventBus.getDefault().post(new TaskEvents.DownloadEvent(1004));
    }

    /**
     * Drops the unfinished task of this docid from the list (used when the file is renamed).
     */
    public void removeFromList(ANObjectItem item) {
        DownloadTaskData task = findTask(item.docid);
        if (task != null) {
            cancelTask(task);
        }
    }

    /**
     * Registers the new names of a finished item (after a rename) in the list and in historyDb.
     */
    public void updateDownloadedName(ANObjectItem item) {
        ANObjectItem done = findItem(item.docid);
        if (done != null) {
            done.display = item.display;
            done.docname = item.docname;
            historyDb.updateDisplayName(item.docid, item.display, item.docname, done.otag);
            EventBus.getDefault().post(new TaskEvents.DownloadEvent(1004));
        }
    }

    /**
     * True when the same version of the item was downloaded and its file is still there.
     */
    public boolean isDownloaded(ANObjectItem item) {
        ANObjectItem done = findItem(item.docid);
        return done != null && (TextUtils.isEmpty(item.otag) || item.otag.equals(done.otag))
                && new File(getSavePath(done)).exists();
    }

    /**
     * Docids of the unfinished tasks whose file sits in the folder with this docid.
     */
    public ArrayList<String> getDownloadingDocIds(String parentId) {
        ArrayList<String> docIds = new ArrayList<String>();
        for (DownloadTaskData task : tasks) {
            ANObjectItem item = task.objectItem;
            if (parentId != null && (parentId.equals(item.mParentDocId) || parentId.equals(item.mParentPath))) {
                docIds.add(item.docid);
            }
        }
        return docIds;
    }

    public boolean isDownloading(String docId) {
        return findTask(docId) != null;
    }

    public ArrayList<DownloadTaskData> getTasks() {
        return tasks;
    }

    public ArrayList<ANObjectItem> getItems() {
        return downloadedItems;
    }

    /**
     * Stops every download and empties both lists and both tables (logout, clear cache).
     */
    public void clearTasks() {
        for (DownloadTask running : runningTasks.values()) {
            running.clearListener();
            running.cancel();
        }
        runningTasks.clear();
        waitingTasks.clear();
        tasks.clear();
        downloadedItems.clear();
        taskDb.deleteAllTasks();
        historyDb.deleteAllHistory();
        EventBus.getDefault().post(new TaskEvents.DownloadEvent(1004));
    }

    /**
     * The finished item with this item's docid, or null when it was not downloaded.
     */
    public ANObjectItem getDownloadedItem(ANObjectItem item) {
        ANObjectItem done = item == null ? null : findItem(item.docid);
        return done != null && new File(getSavePath(done)).exists() ? done : null;
    }

    /**
     * The item of the unfinished task with this item's docid, or null.
     */
    public ANObjectItem getDownloadingItem(ANObjectItem item) {
        DownloadTaskData task = item == null ? null : findTask(item.docid);
        return task == null ? null : task.objectItem;
    }

    /**
     * Stops the running downloads without reporting; the tasks stay in taskDb for the next start.
     */
    public void destroy() {
        for (DownloadTask running : runningTasks.values()) {
            running.clearListener();
            running.pause();
        }
        runningTasks.clear();
    }

    /**
     * Starts the first waiting task when nothing runs.
     */
    final void ensureScheduled() {
        if (runningTasks.isEmpty() && !waitingTasks.isEmpty()) {
            DownloadTaskData task = waitingTasks.remove(0);
            DownloadTask runner = new DownloadTask(task, context);
            runner.setListener(statusListener);
            runningTasks.put(task.taskId, runner);
            task.status = 2;
            taskDb.updateTaskStatus(task.taskId, task);
            String savePath = getSavePath(task.objectItem);
            new File(savePath).getParentFile().mkdirs();
            runner.start(task.objectItem.docid, savePath);
            EventBus.getDefault().post(new TaskEvents.DownloadEvent(1000));
        }
    }

    /**
     * Removes a finished item (by docid) from the list and from historyDb.
     */
    final void removeHistory(ANObjectItem item) {
        ANObjectItem done = findItem(item.docid);
        if (done != null) {
            downloadedItems.remove(done);
        }
        historyDb.deleteHistory(item);
    }

    private String getSavePath(ANObjectItem item) {
        return new CacheUtil(context).getDownloadPath(item);
    }

    private DownloadTaskData findTask(String taskId) {
        for (DownloadTaskData task : tasks) {
            if (task.taskId != null && task.taskId.equals(taskId)) {
                return task;
            }
        }
        return null;
    }

    private ANObjectItem findItem(String docId) {
        for (ANObjectItem item : downloadedItems) {
            if (item.docid != null && item.docid.equals(docId)) {
                return item;
            }
        }
        return null;
    }
}
