/*
 * Serializable record of one download task: the remote item, a status code, progress values, speed
 * and error details. The TASK_STATUS_* values are what DownloadTaskDBHelper writes to its state
 * column. Its hasFailedTask and getTasksByParentPath filter on state 5, which is
 * TASK_STATUS_FAILURE.
 */
package com.lanmeto.anyshare.transport.bean;

import com.example.asacpubliclibrary.bean.ANObjectItem;

import java.io.Serializable;

/**
 * 下载传输实体类
 */
public class DownloadTaskData implements Serializable {

    /**
     * A fixed id, so serialized instances stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 6037827824262847401L;

    public static final int NEW_TASK_CREATE = 0;
    /**
     * 等待状态
     */
    public static final int TASK_STATUS_WAITTING = 1;
    /**
     * 下载中
     */
    public static final int TASK_STATUS_DOWNLOADING = 2;
    /**
     * 暂停
     */
    public static final int TASK_STATUS_PAUSE = 3;
    /**
     * 完成
     */
    public static final int TASK_STATUS_COMPLETED = 4;
    /**
     * 失败
     */
    public static final int TASK_STATUS_FAILURE = 5;
    /**
     * 取消
     */
    public static final int TASK_STATUS_CANCEL = 6;
    /**
     * 等待网络状态
     */
    public static final int TASK_STATUS_WAITING_NET = 7;
    /**
     * 等待wifi状态
     */
    public static final int TASK_STATUS_WAITING_WIFI = 8;

    public String taskId = "";
    public long size;
    public ANObjectItem objectItem;
    public int status;
    /**
     * Text form of the progress, stored as-is in the sizeprogress column.
     */
    public String sizeprogress;
    public int progress;
    public String speed = "";
    /**
     * Starts at -1 before any error code is recorded.
     */
    public int errorCode = -1;
    public String errormsg = "";
    public boolean isOpenFile;
}
