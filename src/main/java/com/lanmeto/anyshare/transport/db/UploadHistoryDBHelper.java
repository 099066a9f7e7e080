/*
 * Stores and reads the upload history table of the per-account database: each uploaded document
 * becomes one row keyed by its docid, and every value is bound as text. The constructor opens the
 * database under db/<account>/anyshare.db. If that fails, or after clearAll, database stays null
 * and every method returns at once, with loadAll giving an empty list. insert and loadAll form a
 * round trip: size and modified are written with String.valueOf and parsed back with Long.valueOf.
 * The other columns return to the same ANObjectItem fields they came from.
 */
package com.lanmeto.anyshare.transport.db;

import android.content.Context;
import android.database.Cursor;

import com.lanmeto.libcommon.util.DatabaseManager;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 上传历史数据库操作: one row per uploaded document (docid), newest first.
 */
public class UploadHistoryDBHelper {
    /**
     * Null when opening failed or after clearAll; each method checks it before touching the table.
     */
    private DatabaseManager database;
    private String dbName = "anyshare.db";
    private String tableName = "t_uploadfile_base";

    public UploadHistoryDBHelper(Context context) {
        // The account name picks the folder, so each account gets its own database file, the same
        // file UploadTaskDBHelper opens for its task table.
        String account = PreferenceHelper.getString3("account", "defualt", context);
        try {
            database = DatabaseManager.getInstance(context, new SdcardFileUtil(context).createFile("db/" + account + "/" + dbName).getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有的上传记录, newest first
     */
    public ArrayList<ANObjectItem> loadAll() {
        ArrayList<ANObjectItem> list = new ArrayList<ANObjectItem>();
        // modified is stored as text, so the cast makes the order numeric: with DESC, 1000 comes
        // before 900, while a text sort would put "900" first.
        Cursor cursor = database == null ? null : database.rawQuery("SELECT * FROM " + tableName + " ORDER BY CAST(modified AS INTEGER) DESC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                ANObjectItem item = new ANObjectItem();
                item.docid = cursor.getString(cursor.getColumnIndex("docid"));
                item.display = cursor.getString(cursor.getColumnIndex("display"));
                item.docname = cursor.getString(cursor.getColumnIndex("docname"));
                item.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
                item.mParentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
                item.originalPath = cursor.getString(cursor.getColumnIndex("originalPath"));
                item.otag = cursor.getString(cursor.getColumnIndex("rev"));
                item.mParentDocId = cursor.getString(cursor.getColumnIndex("mparentdocid"));
                String size = cursor.getString(cursor.getColumnIndex("size"));
                if (size != null)
                    item.size = Long.valueOf(size);
                String modified = cursor.getString(cursor.getColumnIndex("modified"));
                // The text "null", which String.valueOf writes for a null reference, is treated
                // like a missing value and leaves the item's default mModified.
                if (modified != null && !"null".equals(modified))
                    item.mModified = Long.valueOf(modified);
                // History rows carry no directory flag, so every item read back is marked as a
                // file.
                item.mIsDirectory = false;
                list.add(item);
            }
        } finally {
            // The finally block closes the cursor even when parsing a row throws.
            cursor.close();
        }
        return list;
    }

    /**
     * 保存上传记录; a document uploaded again replaces its row
     */
    public void insert(ANObjectItem item) {
        String sql = "INSERT OR REPLACE INTO " + tableName
                + "(docid,display,docname,doctype,size,parentpath,originalPath,rev,modified,mparentdocid) VALUES(?,?,?,?,?,?,?,?,?,?)";
        if (database == null) {
            return;
        }
        // size and modified go in as text through String.valueOf, matching the Long.valueOf reads
        // in loadAll.
        database.execSQLWithArgs(sql, new Object[]{item.docid, item.display, item.docname, item.doctype,
                String.valueOf(item.size), item.mParentPath, item.originalPath, item.otag,
                String.valueOf(item.mModified), item.mParentDocId});
    }

    /**
     * 更新展示名称、真实名称
     */
    public void updateItem(String docid, String display, String docname) {
        String sql = "UPDATE " + tableName + " SET display = ?, docname = ? WHERE docid = ?";
        if (database == null) {
            return;
        }
        database.execSQLWithArgs(sql, new Object[]{display, docname, docid});
    }

    public void deleteItem(String docid) {
        if (database == null) {
            return;
        }
        database.execSQLWithArgs("DELETE FROM " + tableName + " WHERE docid = ?", new Object[]{docid});
    }

    /**
     * 删除所有上传记录
     */
    public void clearItems() {
        if (database == null) {
            return;
        }
        database.execSQL("DELETE FROM " + tableName);
    }

    /**
     * Lets go of the database when the upload service ends; the rows stay for the next start.
     */
    public void clearAll() {
        // After this every method is a no-op and loadAll returns an empty list; a new helper has
        // to be created to reach the table again.
        database = null;
    }
}
