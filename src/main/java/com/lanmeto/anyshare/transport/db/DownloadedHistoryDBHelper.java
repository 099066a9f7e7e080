/*
 * Records downloaded files in the t_downloadhistory_base table of the same per-account anyshare.db
 * file that download tasks use, mapping rows to ANObjectItem. saveHistory inserts a row on each
 * call. The item's download date goes into the modified column and its parent docid into
 * mparentdocid. Lookups are by docid, optionally narrowed by rev. getAllHistory returns every row
 * ordered by modified descending through cursorToHistory, while getHistory and
 * getHistoryByDocIdAndRev fill a single item from the matching rows.
 */
package com.lanmeto.anyshare.transport.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.lanmeto.libcommon.util.DatabaseManager;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载历史数据库操作
 */
public class DownloadedHistoryDBHelper {
    private Context context;
    private DatabaseManager database;
    private String dbName = "anyshare.db";
    private String tableName = "t_downloadhistory_base";

    public DownloadedHistoryDBHelper(Context context) {
        this.context = context;
        // The same account key and file name as DownloadTaskDBHelper, so both helpers open the
        // same database path.
        String account = PreferenceHelper.getString3("account", "defualt", this.context);
        try {
            database = DatabaseManager.getInstance(context, new SdcardFileUtil(context).createFile("db/" + account + "/" + dbName).getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否存在当前id
     */
    public boolean existsHistory(String id,
                                 String otag,
                                 String parentDocid) {
        // Only id is used; otag and parentDocid take no part in the query.
        String sql = "SELECT * FROM " + tableName + " WHERE docid = ?";
        Cursor cursor = database.rawQueryWithArgs(sql, new String[]{String.valueOf(id)});
        if (cursor != null) {
            // True when at least one row has this docid; the cursor is closed before returning.
            boolean exists = cursor.moveToNext();
            cursor.close();
            return exists;
        }
        return false;
    }

    /**
     * 保存新的下载记录
     */
    public void saveHistory(ANObjectItem file) {
        // No existence check is made, so saving the same docid twice leaves two rows.
        String sql = "INSERT INTO "
                + tableName
                + "(docid,display,docname,doctype,size,parentpath,rev,modified,mparentdocid) VALUES(?,?,?,?,?,?,?,?,?)";
        // mDownloadDate is written as decimal text into modified, the column getAllHistory sorts
        // on; otag fills rev.
        Object[] args = new Object[]{file.docid, file.display,
                file.docname, file.doctype, String.valueOf(file.size), file.mParentPath, file.otag,
                String.valueOf(file.mDownloadDate), file.mParentDocId};
        database.execSQLWithArgs(sql, args);
    }

    /**
     * 删除下载文件记录
     */
    public void deleteHistory(ANObjectItem delDoc) {
        String sql = "DELETE FROM " + tableName + " WHERE docid = ?";
        // Removes every row with the item's docid, whatever its rev.
        database.execSQLWithArgs(sql, new Object[]{String.valueOf(delDoc.docid)});
    }

    /**
     * 更新展示名称、真实名称
     */
    public void updateDisplayName(String id, String displayName, String docName, String otag) {
        // Renames only when a row with this docid exists; the other two arguments do not affect
        // the check.
        if (existsHistory(id, docName, otag)) {
            String sql = "UPDATE " + tableName + " SET display = ?, docname = ? WHERE docid = ?";
            database.execSQLWithArgs(sql, new Object[]{String.valueOf(displayName), String.valueOf(docName), String.valueOf(id)});
        }
    }

    /**
     * 根据docid 获取对应文档信息
     **/
    public ANObjectItem getHistoryByDocIdAndRev(String docId, String oTag, String mSelectDocid) {
        // This empty item, not null, is returned when no row matches; null comes back only when
        // the query gives no cursor.
        ANObjectItem objectItem = new ANObjectItem();
        StringBuffer sql = new StringBuffer("SELECT * FROM " + tableName + " WHERE docid = ?");
        List<Object> valueList = new ArrayList<>();
        valueList.add(docId);
        // The rev filter is added only for a non-empty oTag, e.g. oTag "7" gives "docid = ? and
        // rev=?" with args {docId, "7"}, while a null or empty oTag matches any rev; mSelectDocid
        // is not used.
        if (!TextUtils.isEmpty(oTag)) {
            sql.append("    and rev=?");
            valueList.add(oTag);
        }
        // Copies the collected arguments, in placeholder order, into the String[] that
        // rawQueryWithArgs takes.
        String[] value = new String[valueList.size()];
        for (int i = 0; i < valueList.size(); i++) {
            value[i] = (String) valueList.get(i);
        }
        Cursor cursor = database.rawQueryWithArgs(sql.toString(), value);
        if (cursor == null) {
            objectItem = null;
        } else {
            // When several rows match, later rows overwrite earlier values, so the last one read
            // is returned.
            while (cursor.moveToNext()) {
                objectItem.docid = docId;
                objectItem.display = cursor.getString(cursor.getColumnIndex("display"));
                // docname is read from the docname column, as cursorToHistory does.
                objectItem.docname = cursor.getString(cursor.getColumnIndex("docname"));
                objectItem.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
                String modifyTime = cursor.getString(cursor.getColumnIndex("modified"));
                // Both SQL NULL and the text "null" leave mDownloadDate unset.
                if (modifyTime != null && !"null".equals(modifyTime))
                    objectItem.mDownloadDate = Long.valueOf(modifyTime);
                String size = cursor.getString(cursor.getColumnIndex("size"));
                if (size != null)
                    objectItem.size = Long.valueOf(size);
                objectItem.mParentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
                objectItem.otag = cursor.getString(cursor.getColumnIndex("rev"));
                objectItem.mParentDocId = cursor.getString(cursor.getColumnIndex("mparentdocid"));
                objectItem.mIsDirectory = false;
            }
            cursor.close();
        }
        return objectItem;
    }

    /**
     * 根据docid 获取对应文档信息
     **/
    public ANObjectItem getHistory(String docId) {
        // Same lookup as getHistoryByDocIdAndRev without a rev filter; an unmatched docid yields
        // an empty item.
        ANObjectItem objectItem = new ANObjectItem();
        StringBuffer sql = new StringBuffer("SELECT * FROM " + tableName + " WHERE docid = ?");
        List<Object> valueList = new ArrayList<>();
        valueList.add(docId);
        String[] value = new String[valueList.size()];
        for (int i = 0; i < valueList.size(); i++) {
            value[i] = (String) valueList.get(i);
        }
        Cursor cursor = database.rawQueryWithArgs(sql.toString(), value);
        if (cursor == null) {
            objectItem = null;
        } else {
            while (cursor.moveToNext()) {
                objectItem.docid = docId;
                objectItem.display = cursor.getString(cursor.getColumnIndex("display"));
                objectItem.docname = cursor.getString(cursor.getColumnIndex("docname"));
                objectItem.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
                String modifyTime = cursor.getString(cursor.getColumnIndex("modified"));
                if (modifyTime != null && !"null".equals(modifyTime))
                    objectItem.mDownloadDate = Long.valueOf(modifyTime);
                String size = cursor.getString(cursor.getColumnIndex("size"));
                if (size != null)
                    objectItem.size = Long.valueOf(size);
                objectItem.mParentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
                objectItem.otag = cursor.getString(cursor.getColumnIndex("rev"));
                objectItem.mParentDocId = cursor.getString(cursor.getColumnIndex("mparentdocid"));
                objectItem.mIsDirectory = false;
            }
            cursor.close();
        }

        return objectItem;
    }

    /**
     * 获取所有的下载记录
     */
    public ArrayList<ANObjectItem> getAllHistory() {
        ArrayList<ANObjectItem> list = new ArrayList<>();
        // Newest first by the modified column, which holds the download date; a SQLException
        // yields an empty list.
        String sql = "SELECT * FROM " + tableName + " order by  modified desc";
        try {
            Cursor cursor = database.rawQuery(sql);
            list = cursorToHistory(cursor);
        } catch (SQLException e) {

        }
        return list;
    }

    /**
     * 转换获取所有下载记录
     */
    private ArrayList<ANObjectItem> cursorToHistory(Cursor cursor) {
        ArrayList<ANObjectItem> list = new ArrayList<ANObjectItem>();
        // A null cursor gives an empty list.
        if (cursor != null) {
            try {
                /** 根据查询出来的数据，转换为File对象集合 */
                while (cursor.moveToNext()) {
                    ANObjectItem file = new ANObjectItem();
                    file.docid = cursor.getString(cursor.getColumnIndex("docid"));
                    file.display = cursor.getString(cursor.getColumnIndex("display"));
                    file.docname = cursor.getString(cursor.getColumnIndex("docname"));
                    file.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
                    file.mParentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
                    file.otag = cursor.getString(cursor.getColumnIndex("rev"));
                    file.mParentDocId = cursor.getString(cursor.getColumnIndex("mparentdocid"));
                    String modifyTime = cursor.getString(cursor.getColumnIndex("modified"));
                    if (modifyTime != null && !"null".equals(modifyTime))
                        file.mDownloadDate = Long.valueOf(modifyTime);
                    String size = cursor.getString(cursor.getColumnIndex("size"));
                    if (size != null)
                        file.size = Long.valueOf(size);
                    // Each history item is marked as a file, not a directory.
                    file.mIsDirectory = false;
                    list.add(file);
                }
                /** 关闭cursor游标 */
                cursor.close();
            } catch (SQLException e) {
                // On SQLException the items read so far are returned.
                return list;
            }
        }
        return list;
    }


    /**
     * 删除所有数据
     */
    public void deleteAllHistory() {
        String sql = "delete from " + tableName;
        // Clears every history row in this account's database.
        database.execSQL(sql);
    }

    public void close() {
        // Skipped when the constructor left database null.
        if (database != null) {
            database.close();
        }
    }
}
