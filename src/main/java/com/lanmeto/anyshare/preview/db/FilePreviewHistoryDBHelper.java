/*
 * Keeps a per-account history of previewed files in a SQLite table with one row per docid. The
 * constructor picks the database file from the "account" preference, opens it through
 * DatabaseManager and creates the table if it is missing, and every other method uses the dbHelper
 * set there. saveItem replaces any row with the same docid, and queryItem rebuilds an ANObjectItem
 * from a row. hasRecord is the existence check that the save, delete and query paths run first.
 * All columns are TEXT, so numbers are written with String.valueOf and parsed back with
 * Long.valueOf.
 */
package com.lanmeto.anyshare.preview.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lanmeto.libcommon.util.DatabaseManager;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FilePreviewHistoryDBHelper {

    private DatabaseManager dbHelper;

    private Context context;

    private String dbName = "anyshare.db";
    private String tableName = "t_filepreviewhistory_base";

    public FilePreviewHistoryDBHelper(Context context) {
        this.context = context;

        String account = PreferenceHelper.getString("account", "defualt", this.context);

        try {
            // 使用本地目录缓存数据库
            SdcardFileUtil sdcardFileUtil = new SdcardFileUtil(this.context);
            // Each account gets its own folder under db/, so a different "account" preference
            // opens a separate database file and history.
            File file = sdcardFileUtil.createFile("db/" + account + "/" + dbName);
            dbHelper = DatabaseManager.getInstance(this.context,file.getAbsolutePath());

            createTableIfNotExists();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * @explain：创建表
     */
    private void createTableIfNotExists() {
        if (!dbHelper.tableExists(tableName)) {
            // docid is both UNIQUE and the primary key, so the table holds at most one row per
            // document.
            String create_tb_sql = "CREATE TABLE IF NOT EXISTS " + tableName
                    + " ([docid] TEXT NOT NULL UNIQUE," + "[display] TEXT,"
                    + "[docname] TEXT," + "[doctype] TEXT,"
                    + "[size] TEXT," + "[parentpath] TEXT," + "[rev] TEXT,"+"[modified] TEXT,"
                    + "PRIMARY KEY(docid))";

            dbHelper.execSQL(create_tb_sql);
        }
    }

    /**
     * @explain：判断是否有记录
     */
    public boolean hasRecord(String docid) {
        String query_sql = "SELECT * FROM " + tableName + " WHERE docid = ?";
        // String.valueOf turns a null docid into the text "null", which is then matched like any
        // other docid.
        Cursor cursor = dbHelper.rawQueryWithArgs(query_sql, new String[]{String.valueOf(docid)});

        boolean result = false;
        if (cursor != null) {
            result = cursor.moveToNext();
            cursor.close();
        }

        return result;
    }

    /**
     * @explain：保存记录
     */
    public void saveItem(ANObjectItem item) {
        // Deleting first keeps the INSERT from breaking the UNIQUE constraint on docid, so saving
        // an existing docid replaces its row.
        if (hasRecord(item.getDocid())) {
            deleteRecord(item.docid);
        }

        String insert_sql = "INSERT INTO " + tableName
                + "(docid,display,docname,doctype,size,parentpath,rev,modified) "
                + "VALUES" + "(?,?,?,?,?,?,?,?)";
        // Values follow the column list above: the rev column holds item.otag and the modified
        // column holds item.mDownloadDate, both stored as text.
        Object[] object_args = {item.docid, item.display, item.docname,
                item.doctype, String.valueOf(item.size), item.mParentPath,
                item.otag, String.valueOf(item.mDownloadDate)};

        dbHelper.execSQLWithArgs(insert_sql, object_args);
    }

    /**
     * @explain 删除对应docid的记录
     */
    public void deleteRecord(String docid) {
        // Deleting a docid that has no row does nothing.
        if (hasRecord(docid)) {
            String delete_sql = "DELETE FROM " + tableName
                            + " WHERE docid = ?";

            dbHelper.execSQLWithArgs(delete_sql, new Object[]{String.valueOf(docid)});
        }
    }

    /**
     * @explain查询一个Record
     */
    public ANObjectItem queryItem(String docid,String rev,String docname) {
        // Returns null when no row has this docid or the cursor is null. If the row exists but rev
        // or docname rule it out, the loop never runs and this blank item is returned instead of
        // null.
        ANObjectItem item = new ANObjectItem();
        if (hasRecord(docid)) {
            StringBuffer stringBuffer = new StringBuffer("SELECT * FROM " + tableName + " WHERE docid = ? ");
            List<String> conditionList = new ArrayList<>();
            conditionList.add(docid);

            // An empty rev or docname adds no filter. Example: rev "3" with an empty docname gives
            // "WHERE docid = ? and rev=?" and the arguments {docid, "3"}.
            if(!TextUtils.isEmpty(rev)){
                stringBuffer.append("    and rev=?");
                conditionList.add(rev);
            }
            if(!TextUtils.isEmpty(docname)){
                stringBuffer.append("    and docname=?");
                conditionList.add(docname);
            }

            String sql = stringBuffer.toString();
            // Copies the bound values into the String[] that rawQueryWithArgs takes, keeping the
            // order of the ? placeholders.
            Object[] objectArray = conditionList.toArray();
            String[] selectionArgs = new String[objectArray.length];
            for (int i = 0; i < objectArray.length; i++) {
                selectionArgs[i] = (String)objectArray[i];
            }
            Cursor cursor = dbHelper.rawQueryWithArgs(sql, selectionArgs);

            if (cursor != null){
                while (cursor.moveToNext()) {
                    item.docid = docid;
                    item.display = cursor.getString(cursor
                            .getColumnIndex("display"));

                    item.doctype = cursor.getString(cursor
                            .getColumnIndex("doctype"));

                    String modified = cursor.getString(cursor
                            .getColumnIndex("modified"));
                    // A null column or the literal text "null" leaves mDownloadDate unchanged;
                    // other non-numeric text makes Long.valueOf throw NumberFormatException.
                    if (modified != null && !"null".equals(modified)) {
                        item.mDownloadDate = Long
                                .valueOf(modified);
                    }

                    String size = cursor.getString(cursor
                            .getColumnIndex("size"));
                    if (size != null) {
                        item.size = Long.valueOf(size);
                    }

                    item.mParentPath = cursor
                            .getString(cursor
                                    .getColumnIndex("parentpath"));
                    item.otag = cursor.getString(cursor
                            .getColumnIndex("rev"));
                    item.mIsDirectory = false;
                }

                cursor.close();
            }else{
                item = null;
            }

        }else{
            item = null;
        }

        return item;
    }

    /**
     * 清除数据
     */
    public void clearAll() {
        // Removes every row but keeps the table, so later saves work without recreating it.
        String delete_sql = "delete from " + tableName;
        dbHelper.execSQL(delete_sql);
    }
}
