/*
 * Stores download tasks in the t_downloadtask_base table of a per-account SQLite file and converts
 * rows to and from DownloadTaskData. Rows are keyed by docid. saveTask removes an existing row for
 * the task before inserting, while updateTaskStatus and updateDisplayName change rows in place.
 * Size and modified time are written as text, and all columns are read back as strings and parsed
 * with Long.valueOf or Integer.valueOf. getTask handles one task and cursorToTasks handles lists.
 * The database handle is opened in the constructor and released by close.
 */
package com.lanmeto.anyshare.transport.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.lanmeto.anyshare.transport.bean.DownloadTaskData;
import com.lanmeto.libcommon.util.DatabaseManager;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 下载传输任务数据库操作
 */
public class DownloadTaskDBHelper {
    private Context context;
    private DatabaseManager database;
    private String dbName = "anyshare.db";
    private String tableName = "t_downloadtask_base";

    public DownloadTaskDBHelper(Context context) {
        this.context = context;
        // The account name from preferences, with "defualt" passed as the fallback, picks the
        // folder, so each account gets its own db/<account>/anyshare.db file.
        String account = PreferenceHelper.getString3("account", "defualt", this.context);
        try {
            database = DatabaseManager.getInstance(context, new SdcardFileUtil(context).createFile("db/" + account + "/" + dbName).getAbsolutePath());
        } catch (IOException e) {
            // On IOException the trace is printed and database stays null; close is the one method
            // that checks for that.
            e.printStackTrace();
        }
    }

    /**
     * 是否存在当前id的任务
     */
    public boolean existsTask(String id) {
        // Matches on docid, the column where saveTask stores the item's docid.
        String sql = "SELECT * FROM " + tableName + " WHERE docid = ?";
        Cursor cursor = database.rawQueryWithArgs(sql, new String[]{String.valueOf(id)});
        if (cursor != null) {
            try {
                // True when at least one row matches; finally closes the cursor on both return
                // paths, and a null cursor gives false.
                return cursor.moveToNext();
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 是否存在下载失败任务
     */
    public boolean hasFailedTask(String id) {
        // state=5 is TASK_STATUS_FAILURE, so this finds a task recorded as failed.
        String sql = "SELECT * FROM " + tableName + " WHERE docid = ? and state=5";
        Cursor cursor = database.rawQueryWithArgs(sql, new String[]{String.valueOf(id)});
        if (cursor != null) {
            try {
                return cursor.moveToNext();
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 保存新的下载记录
     */
    public void saveTask(DownloadTaskData downloadTaskData) {
        // Delete-then-insert keeps one row per task, but the check uses taskId while the new row's
        // docid comes from objectItem.docid, so the two must hold the same id.
        if (existsTask(downloadTaskData.taskId)) {
            deleteTask(downloadTaskData.taskId);
        }
        // objectItem must be set, because its fields fill every column except the three progress
        // ones.
        ANObjectItem file = downloadTaskData.objectItem;
        String sql = "INSERT INTO "
                + tableName
                + "(docid,display,docname,doctype,size,parentpath,rev,modified,state,sizeprogress,progress) VALUES(?,?,?,?,?,?,?,?,?,?,?)";
        // size and modified go in as decimal text, e.g. size 2048 is written as "2048", which
        // getTask and cursorToTasks parse back with Long.valueOf; otag fills the rev column.
        Object[] args = new Object[]{file.docid, file.display,
                file.docname, file.doctype, String.valueOf(file.size), file.mParentPath, file.otag, String.valueOf(file.mModified),
                downloadTaskData.status, downloadTaskData.sizeprogress, downloadTaskData.progress};
        database.execSQLWithArgs(sql, args);
    }

    /**
     * 更新任务状态
     */
    public void updateTaskStatus(String id, DownloadTaskData downloadTaskData) {
        // Changes only the three progress columns; when no row has this docid, nothing changes.
        String sql = "UPDATE " + tableName + " SET state = ?, sizeprogress = ?, progress = ? WHERE docid = ?";
        // String.valueOf turns a null sizeprogress into the text "null".
        Object[] args = new Object[]{String.valueOf(downloadTaskData.status), String.valueOf(downloadTaskData.sizeprogress),
                String.valueOf(downloadTaskData.progress), String.valueOf(id)};
        database.execSQLWithArgs(sql, args);
    }

    /**
     * 根据id删除下载任务
     */
    public void deleteTask(String id) {
        String sql = "DELETE FROM " + tableName + " WHERE docid = ?";
        database.execSQLWithArgs(sql, new Object[]{String.valueOf(id)});
    }

    /**
     * 更新任务展示展示名称和真实名称
     */
    public void updateDisplayName(String id, String displayName, String docName) {
        // The update is skipped when no task row exists; null names would be stored as the text
        // "null".
        if (existsTask(id)) {
            String sql = "UPDATE " + tableName + " SET display = ?, docname = ? WHERE docid = ?";
            database.execSQLWithArgs(sql, new Object[]{String.valueOf(displayName), String.valueOf(docName), String.valueOf(id)});
        }
    }

    /**
     * 根据id获取下载任务数据
     */
    public DownloadTaskData getTask(String id) {
        // Starts non-null and is set to null only when no row has this docid.
        DownloadTaskData downloadTaskData = new DownloadTaskData();
        if (existsTask(id)) {
            ANObjectItem file = new ANObjectItem();
            String sql = "SELECT * FROM " + tableName + " WHERE docid = ? ";
            String[] value = new String[]{id};
            Cursor cursor = database.rawQueryWithArgs(sql, value);
            // If several rows share the docid, each pass overwrites the same objects, so the last
            // row read wins.
            while (cursor.moveToNext()) {
                file.docid = id;
                file.display = cursor.getString(cursor.getColumnIndex("display"));
                file.docname = cursor.getString(cursor.getColumnIndex("docname"));
                file.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
                String modifyTime = cursor.getString(cursor.getColumnIndex("modified"));
                // Both SQL NULL and the text "null" leave mModified unset; any other non-numeric
                // text makes Long.valueOf throw NumberFormatException.
                if (modifyTime != null && !"null".equals(modifyTime))
                    file.mModified = Long.valueOf(modifyTime);
                String size = cursor.getString(cursor.getColumnIndex("size"));
                if (size != null)
                    file.size = Long.valueOf(size);
                file.mParentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
                file.otag = cursor.getString(cursor.getColumnIndex("rev"));

                // Each restored item is marked as a file, not a directory.
                file.mIsDirectory = false;
                // Only objectItem.size is filled here; the task's own size and speed keep their
                // DownloadTaskData defaults.
                downloadTaskData.objectItem = file;
                downloadTaskData.taskId = id;
                String state = cursor.getString(cursor.getColumnIndex("state"));
                if (state != null)
                    downloadTaskData.status = Integer.valueOf(state);
                downloadTaskData.sizeprogress = cursor.getString(cursor.getColumnIndex("sizeprogress"));
                String progress = cursor.getString(cursor.getColumnIndex("progress"));
                if (progress != null)
                    downloadTaskData.progress = Integer.valueOf(progress);
            }
            cursor.close();
        } else {
            downloadTaskData = null;
        }
        return downloadTaskData;
    }


    /**
     * 获取所有的下载任务
     */
    public ArrayList<DownloadTaskData> getAllTasks() {
        ArrayList<DownloadTaskData> list = new ArrayList<>();
        String sql = "SELECT * FROM " + tableName;
        try {
            // A SQLException from the query is swallowed, and the empty list is returned.
            Cursor cursor = database.rawQuery(sql);
            list = cursorToTasks(cursor);
        } catch (SQLException e) {

        }
        return list;
    }

    /**
     * 获取指定路径下的下载任务
     */
    public ArrayList<DownloadTaskData> getTasksByParentPath(String parentPath) {
        ArrayList<DownloadTaskData> list = new ArrayList<DownloadTaskData>();
        // Failed tasks (state 5) are left out of the folder listing.
        String sql = "SELECT * FROM " + tableName + " where parentpath=? "
                + " and state!=5";
        try {
            Cursor cursor = database.rawQueryWithArgs(sql, new String[]{String.valueOf(parentPath)});
            list = cursorToTasks(cursor);
        } catch (SQLException e) {

        }
        return list;
    }

    /**
     * 转换获取cursorTasks
     */
    private ArrayList<DownloadTaskData> cursorToTasks(Cursor cursor) {
        ArrayList<DownloadTaskData> list = new ArrayList<>();
        /** 判断cursor是否为空 */
        if (null == cursor) {
            return list;
        } else {
            try {
                /** 根据查询出来的数据，转换为DownloadTaskData对象集合 */
                while (cursor.moveToNext()) {
                    DownloadTaskData downloadTaskData = new DownloadTaskData();

                    ANObjectItem file = new ANObjectItem();
                    file.docid = cursor.getString(cursor.getColumnIndex("docid"));
                    file.display = cursor.getString(cursor.getColumnIndex("display"));
                    file.docname = cursor.getString(cursor.getColumnIndex("docname"));
                    file.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
                    file.mParentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
                    file.otag = cursor.getString(cursor.getColumnIndex("rev"));
                    String modifyTime = cursor.getString(cursor.getColumnIndex("modified"));
                    if (modifyTime != null && !"null".equals(modifyTime))
                        file.mModified = Long.valueOf(modifyTime);
                    String size = cursor.getString(cursor.getColumnIndex("size"));
                    if (size != null)
                        file.size = Long.valueOf(size);
                    file.mIsDirectory = false;

                    // taskId is taken from docid, the same value that saveTask and the update
                    // methods use as the key.
                    downloadTaskData.taskId = file.docid;
                    downloadTaskData.size = file.size;
                    downloadTaskData.objectItem = file;
                    String state = cursor.getString(cursor.getColumnIndex("state"));
                    if (state != null)
                        downloadTaskData.status = Integer.valueOf(state);
                    // Speed is not stored, so every loaded task starts with "0KB/s".
                    downloadTaskData.speed = "0KB/s";
                    downloadTaskData.sizeprogress = cursor.getString(cursor.getColumnIndex("sizeprogress"));
                    String progress = cursor.getString(cursor.getColumnIndex("progress"));
                    if (progress != null)
                        downloadTaskData.progress = Integer.valueOf(progress);

                    list.add(downloadTaskData);
                }
            } catch (SQLException e) {
                // On SQLException the rows read so far are returned, and finally still closes the
                // cursor.
                return list;
            } finally {
                /** 关闭cursor游标 */
                cursor.close();
            }
        }
        return list;
    }


    /**
     * 删除所有数据
     */
    public void deleteAllTasks() {
        // Removes every task row in this account's database but keeps the table.
        String sql = "delete from " + tableName;
        database.execSQL(sql);
    }

    public void close() {
        // Skipped when the constructor left database null.
        if (database != null) {
            database.close();
        }
    }
}
