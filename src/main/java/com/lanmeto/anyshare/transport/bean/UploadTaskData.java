/*
 * Holds the mutable state of one upload task: its local file, target remote item, progress, error
 * details and final TransferResult. Most fields are public and are also exposed through getters
 * and setters. remoteItem, uploadFileInfo, result and cancelled are private and reachable only
 * through their accessors. setUploadFileInfo keeps path in step with the file info it is given.
 */
package com.lanmeto.anyshare.transport.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;

/**
 * 上传传输实体类
 */
public class UploadTaskData implements Parcelable {

    public String uploadId;
    public ANObjectItem objectItem;
    public int state;
    public int progress;
    public String path;
    public String fileName;
    public long size;
    /**
     * New tasks start at priority 2 unless a caller sets another value.
     */
    public int priority = 2;
    public String taskId;
    /**
     * Time the task was queued, in ms.
     */
    public long createTime;
    /**
     * True when the file is larger than the part size and goes up in several parts.
     */
    public boolean multipart;
    public int errorCode;
    public String errorMessage;
    public Exception error;
    private ANObjectItem remoteItem;
    private UploadFileInfo uploadFileInfo;
    private TransferResult result;
    /**
     * Starts false; only setCancelled changes it.
     */
    private boolean cancelled = false;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public UploadFileInfo getUploadFileInfo() {
        return uploadFileInfo;
    }

    /**
     * uploadFileInfo must not be null because its path is read right away; the call overwrites any
     * path set before.
     */
    public void setUploadFileInfo(UploadFileInfo uploadFileInfo) {
        this.uploadFileInfo = uploadFileInfo;
        // The local path is what addTask compares to find a file that is already queued.
        this.path = uploadFileInfo.path;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    public ANObjectItem getRemoteItem() {
        return remoteItem;
    }

    public void setRemoteItem(ANObjectItem remoteItem) {
        this.remoteItem = remoteItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public TransferResult getResult() {
        return result;
    }

    public void setResult(TransferResult result) {
        this.result = result;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
