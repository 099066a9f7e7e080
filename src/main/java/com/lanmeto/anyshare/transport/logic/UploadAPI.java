package com.lanmeto.anyshare.transport.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanmeto.anyshare.transport.bean.UploadTaskData;
import com.lanmeto.anyshare.transport.service.UploadService;
import com.example.asacpubliclibrary.bean.ANObjectItem;

import java.util.ArrayList;

/**
 * Eagerly created singleton that binds UploadService, the upload counterpart of DownloadClient.
 * service stays null until onServiceConnected runs. Every method except getTasks and
 * getUploadedItems uses it directly, so call them only after connecting.
 */
public class UploadAPI {
    private Context context;
    private static UploadAPI instance = new UploadAPI();
    private UploadService service;
    private boolean bound = false;
    private UploadServiceConnection connection;

    public static UploadAPI getInstance() {
        return instance;
    }

    private UploadAPI() {
    }

    public void bind(Context c) {
        if (bound || connection != null)
            return;
        context = c.getApplicationContext();
        connection = new UploadServiceConnection();
        Intent i = new Intent(context, UploadService.class);
        context.bindService(i, connection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
            bound = false;
        }
    }

    public void addTask(UploadTaskData data) {
        service.startUpload(data);
    }

    /**
     * Pauses a running or waiting upload.
     */
    public void pauseTask(UploadTaskData data) {
        service.pauseUpload(data);
    }

    /**
     * Resumes a paused or queued upload.
     */
    public void resumeTask(UploadTaskData data) {
        service.resumeUpload(data);
    }

    public void deleteTask(UploadTaskData data) {
        service.deleteUpload(data);
    }

    public void deleteUploadedItem(String docid) {
        service.deleteUploadedItem(docid);
    }

    /**
     * Takes over the new names of an uploaded item after a rename.
     */
    public void updateItem(ANObjectItem item) {
        service.updateUploadedItem(item);
    }

    public void clearTasks() {
        service.clearUploadTasks();
    }

    public ArrayList<UploadTaskData> getTasks() {
        return bound ? service.getUploadingTasks() : new ArrayList<UploadTaskData>();
    }

    public ArrayList<ANObjectItem> getUploadedItems() {
        return bound ? service.getUploadedItems() : new ArrayList<ANObjectItem>();
    }

    public class UploadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            bound = true;
            service = ((UploadService.UploadBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
    }
}
