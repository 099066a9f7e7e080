/*
 * Keeps upload tasks in a per-account table so they survive restarts, together with what is needed
 * to resume a part-wise upload. insert writes a new task with its resume columns empty and isEnded
 * 0. update rewrites state, progress and the resume columns from the task's TransferResult, and
 * resetTask clears them again. loadAll rebuilds UploadTaskData objects and, for rows with isEnded
 * 1, a TransferResult whose fields carry the columns under other names: uploadId in token,
 * partDocId in message, rev in url, currentPartNo in code and partInfo as JSON in payload. A
 * failed open or clearAll leaves database null and turns every method into a no-op.
 */
package com.lanmeto.anyshare.transport.db;

import android.content.Context;
import android.database.Cursor;

import com.lanmeto.anyshare.transport.bean.TransferResult;
import com.lanmeto.anyshare.transport.bean.UploadTaskData;
import com.lanmeto.libcommon.util.DatabaseManager;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 上传传输任务数据库操作: one row per upload task, with the point an interrupted upload resumes
 * from (uploadId, partDocId, rev, currentPartNo, partInfo; isEnded says the init went through).
 */
public class UploadTaskDBHelper {
    /**
     * Null when opening failed or after clearAll; every method checks it first.
     */
    private DatabaseManager database;
    private String dbName = "anyshare.db";
    private String tableName = "t_uploadingfiletask_base";

    public UploadTaskDBHelper(Context context) {
        String account = PreferenceHelper.getString3("account", "defualt", context);
        try {
            database = DatabaseManager.getInstance(context, new SdcardFileUtil(context).createFile("db/" + account + "/" + dbName).getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有的上传任务, oldest first
     */
    public ArrayList<UploadTaskData> loadAll() {
        ArrayList<UploadTaskData> list = new ArrayList<UploadTaskData>();
        // time holds the creation time as text, so the cast sorts it numerically and tasks come
        // back in the order they were created.
        Cursor cursor = database == null ? null : database.rawQuery("SELECT * FROM " + tableName + " ORDER BY CAST(time AS INTEGER)");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                UploadTaskData data = new UploadTaskData();
                UploadFileInfo info = new UploadFileInfo();
                info.path = cursor.getString(cursor.getColumnIndex("mFilePath"));
                info.name = cursor.getString(cursor.getColumnIndex("mTitle"));
                info.size = cursor.getLong(cursor.getColumnIndex("mSize"));
                data.setUploadFileInfo(info);
                ANObjectItem parent = new ANObjectItem();
                parent.docid = cursor.getString(cursor.getColumnIndex("docid"));
                parent.typeName = cursor.getString(cursor.getColumnIndex("typeName"));
                data.setRemoteItem(parent);
                data.taskId = cursor.getString(cursor.getColumnIndex("taskId"));
                data.fileName = info.name;
                data.size = info.size;
                data.progress = cursor.getInt(cursor.getColumnIndex("progress"));
                data.state = cursor.getInt(cursor.getColumnIndex("state"));
                // The task priority is kept in the column named ondup.
                data.priority = cursor.getInt(cursor.getColumnIndex("ondup"));
                data.multipart = cursor.getInt(cursor.getColumnIndex("isLargeFile")) == 1;
                data.createTime = cursor.getLong(cursor.getColumnIndex("time"));
                data.uploadId = cursor.getString(cursor.getColumnIndex("uploadId"));
                // A row counts as resumable only when isEnded is 1; otherwise data gets no result
                // and the upload begins from scratch.
                if (cursor.getInt(cursor.getColumnIndex("isEnded")) == 1) {
                    TransferResult result = new TransferResult();
                    result.success = true;
                    result.message = cursor.getString(cursor.getColumnIndex("partDocId"));
                    result.url = cursor.getString(cursor.getColumnIndex("rev"));
                    // uploadId is copied into token, matching update, which writes the uploadId
                    // column from token.
                    result.token = data.uploadId;
                    result.code = cursor.getInt(cursor.getColumnIndex("currentPartNo"));
                    String partInfo = cursor.getString(cursor.getColumnIndex("partInfo"));
                    try {
                        // A null partInfo becomes an empty object, while text that does not parse
                        // leaves payload null instead of failing the whole load.
                        result.payload = partInfo == null ? new JSONObject() : new JSONObject(partInfo);
                    } catch (Exception e) {
                        result.payload = null;
                    }
                    data.setResult(result);
                }
                list.add(data);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 保存新的上传任务
     */
    public void insert(UploadTaskData data) {
        if (database == null) {
            return;
        }
        // isEnded is fixed at 0 and the resume columns are not listed, so a replaced row loses any
        // earlier resume point.
        String sql = "INSERT OR REPLACE INTO " + tableName
                + "(taskId,mFilePath,mTitle,mSize,progress,typeName,docid,time,state,ondup,isLargeFile,isEnded)"
                + " VALUES(?,?,?,?,?,?,?,?,?,?,?,0)";
        UploadFileInfo info = data.getUploadFileInfo();
        ANObjectItem parent = data.getRemoteItem();
        // A task without a remote item stores null for typeName and docid; size, time and state go
        // in as text, progress and priority as numbers.
        database.execSQLWithArgs(sql, new Object[]{data.taskId, info.path, info.name, String.valueOf(info.size),
                data.progress, parent == null ? null : parent.typeName, parent == null ? null : parent.docid,
                String.valueOf(data.createTime), String.valueOf(data.state), data.priority, data.multipart ? 1 : 0});
    }

    /**
     * 更新任务状态、进度和续传信息
     */
    public void update(String taskId, UploadTaskData data) {
        if (database == null) {
            return;
        }
        TransferResult result = data.getResult();
        // Resume data is written only from a successful result. For example, success true with
        // token "u" and code 4 stores uploadId "u", currentPartNo 4 and isEnded 1. A failed or
        // missing result stores nulls, 0 and isEnded 0, so the next loadAll starts that task over.
        boolean resumable = result != null && result.success;
        String sql = "UPDATE " + tableName + " SET state = ?, progress = ?, uploadId = ?, partDocId = ?, rev = ?,"
                + " currentPartNo = ?, partInfo = ?, isEnded = ? WHERE taskId = ?";
        database.execSQLWithArgs(sql, new Object[]{String.valueOf(data.state), data.progress,
                resumable ? result.token : null, resumable ? result.message : null, resumable ? result.url : null,
                resumable ? result.code : 0, resumable && result.payload != null ? result.payload.toString() : null,
                resumable ? 1 : 0, taskId});
    }

    /**
     * 清除续传信息，任务从头上传
     */
    public void resetTask(String taskId) {
        if (database == null) {
            return;
        }
        // Unlike update, this leaves state as it is; only progress and the resume point are
        // cleared.
        String sql = "UPDATE " + tableName + " SET progress = 0, uploadId = NULL, partDocId = NULL, rev = NULL,"
                + " currentPartNo = 0, partInfo = NULL, isEnded = 0 WHERE taskId = ?";
        database.execSQLWithArgs(sql, new Object[]{taskId});
    }

    /**
     * 根据id删除上传任务
     */
    public void delete(String taskId) {
        if (database == null) {
            return;
        }
        database.execSQLWithArgs("DELETE FROM " + tableName + " WHERE taskId = ?", new Object[]{taskId});
    }

    /**
     * 删除所有任务
     */
    public void clearTasks() {
        if (database == null) {
            return;
        }
        database.execSQL("DELETE FROM " + tableName);
    }

    /**
     * Lets go of the database when the upload service ends; the rows stay for the next start.
     */
    public void clearAll() {
        // After this every method is a no-op and loadAll gives an empty list.
        database = null;
    }
}
