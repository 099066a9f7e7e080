/*
 * Gives UI code one process-wide entry point to a bound DownloadService. bind starts an
 * asynchronous binding, the inner connection stores the service when it arrives, and the other
 * methods forward to that service. Most forwarding methods use the service field directly, so they
 * need onServiceConnected to have run first. getTasks and getItems instead return an empty list
 * while bound is false.
 */
package com.lanmeto.anyshare.transport.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanmeto.anyshare.transport.bean.DownloadTaskData;
import com.lanmeto.anyshare.transport.service.DownloadService;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.util.ArrayList;

public class DownloadClient {
    private Context context;
    /**
     * Created eagerly at class load; the private constructor keeps it the only instance.
     */
    private static DownloadClient instance = new DownloadClient();
    private DownloadService service;
    /**
     * Set true by the connection callback and false on disconnect or unbind. Binding completes
     * asynchronously, so this flag can lag behind a call to bind().
     */
    private boolean bound = false;
    private DownloadServiceConnection connection;

    public static DownloadClient getInstance() {
        return instance;
    }

    private DownloadClient() {
    }

    public void bind(Context c) {
        // A pending or live connection makes repeat calls no-ops. After onServiceDisconnected the
        // connection object is still kept, so bind stays a no-op until unbind clears it.
        if (bound || connection != null)
            return;
        // The application context is kept so the binding is not tied to the caller's activity.
        context = c.getApplicationContext();
        connection = new DownloadServiceConnection();
        Intent i = new Intent(context, DownloadService.class);
        context.bindService(i, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Releases the binding whenever a connection exists, including after onServiceDisconnected.
     */
    public void unbind() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
            bound = false;
        }
    }

    public void download(ANObjectItem o, boolean openFile) {

        // The task stores o.clone() as its item rather than o itself, while size and docid are
        // read from o.
        ANObjectItem item = o.clone();
        DownloadTaskData data = new DownloadTaskData();
        data.objectItem = item;
        data.progress = 0;
        data.size = o.size;
        // Initial progress text is "0KB / " followed by the formatted total size.
        data.sizeprogress = String.format("%s / %s", "0KB",
                SdcardFileUtil.formatSize(data.size));
        data.status = 0;
        // The item's docid becomes the key for the task.
        data.taskId = o.docid;
        data.speed = "0KB/s";
        data.isOpenFile = openFile;
        service.startDownload(data, openFile);
    }


    public boolean isDownloaded(ANObjectItem o) {
        return service.isDownloaded(o);
    }

    public ArrayList<String> getDownloadingDocIds(String serverpath) {
        return service.getDownloadingDocIds(serverpath);

    }


    public boolean isDownloading(ANObjectItem o) {
        return service.isDownloading(o.docid);
    }

    /**
     * Pauses the task (a tap on a running row, or leaving the download-and-open screen).
     */
    public void pauseTask(DownloadTaskData data) {
        service.pauseDownload(data, false);

    }

    public void resumeTask(DownloadTaskData data, boolean openFile) {
        // 已完成或下载中的任务不再处理
        if (data.status != 4 && data.status != 2) {
            data.isOpenFile = openFile;
            service.startDownloadNow(data);
        }
    }

    public void deleteTask(DownloadTaskData data) {
        service.cancelDownload(data);
    }

    public void deleteDownloadedItem(ANObjectItem item) {
        service.deleteDownloadedItem(item);
    }

    public void clearTasks() {
        service.clearDownloadTasks();
    }

    public ArrayList<DownloadTaskData> getTasks() {
        // Checking the flag avoids reading service before the first connection arrives.
        return bound ? service.getDownloadingTasks() : new ArrayList<DownloadTaskData>();
    }

    public void cancelItemTask(ANObjectItem item) {
        service.removeFromList(item);
    }

    public ArrayList<ANObjectItem> getItems() {
        return bound ? service.getDownloadedItems() : new ArrayList<ANObjectItem>();
    }

    public void updateDownloadedName(ANObjectItem item) {
        service.updateDownloadedName(item);
    }

    public ANObjectItem getDownloadedItem(ANObjectItem item) {
        return service.getDownloadedItem(item);
    }

    public ANObjectItem getDownloadingItem(ANObjectItem item) {
        return service.getDownloadingItem(item);
    }

    public class DownloadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            bound = true;
            // The binder must be DownloadService's own DownloadBinder; any other binder type would
            // fail this cast.
            service = ((DownloadService.DownloadBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; service still points at the old instance and connection is
            // kept.
            bound = false;
        }

    }

}
