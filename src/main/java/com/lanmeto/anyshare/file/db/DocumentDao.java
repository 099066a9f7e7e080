/*
 * Persists ANObjectItem rows in the account's anyshare.db and rebuilds them as list items. The
 * constructor opens the database file under db/<account>/ through SdcardFileUtil; if creating that
 * file throws, dbClient stays null, and from then on every write does nothing and getDocuments
 * returns an empty list. Writes go through parameterized execSQLWithArgs. Reads go through
 * rawQueryWithArgs, and getDocuments closes its cursor once the loop ends.
 */
package com.lanmeto.anyshare.file.db;

import android.content.Context;
import android.database.Cursor;

import com.lanmeto.libcommon.util.DatabaseManager;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cache of folder listings in t_document_base: one row per docid, keyed to its folder by
 * parentPath (the parent's docid), read back when the server cannot be reached.
 */
public class DocumentDao {
    private static final String TABLE = "t_document_base";
    private DatabaseManager dbClient;

    public DocumentDao(Context context) {
        // The account name picks the database path, so each account keeps its own cache; the
        // second argument is the value used when no account is stored.
        String account = PreferenceHelper.getString("account", "defualt", context);
        try {
            dbClient = DatabaseManager.getInstance(context, new SdcardFileUtil(context).createFile("db/" + account + "/anyshare.db").getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the item, or replaces the row with the same docid.
     */
    public void saveItem(ANObjectItem item) {
        // dbClient is null only when the constructor failed to create the file; the guard turns
        // the write into a no-op.
        if (dbClient == null) {
            return;
        }
        // Column order must match the array order below; a null mParentPath is stored as NULL, and
        // getDocuments never returns such a row.
        dbClient.execSQLWithArgs("INSERT OR REPLACE INTO " + TABLE
                        + "(docid,doctype,typeName,docname,display,otag,size,attr,modified,parentPath) VALUES(?,?,?,?,?,?,?,?,?,?)",
                new Object[]{item.docid, item.doctype, item.typeName, item.docname, item.display, item.otag,
                        item.size, item.attr, item.mModified, item.mParentPath});
    }

    /**
     * Each item is a separate statement with no enclosing transaction; a later item with the same
     * docid replaces an earlier one.
     */
    public void saveItems(List<ANObjectItem> items) {
        for (ANObjectItem item : items) {
            saveItem(item);
        }
    }

    /**
     * Rewrites the stored name, revision, size and time of an item already cached.
     */
    public void update(ANObjectItem item) {
        if (dbClient == null) {
            return;
        }
        // parentPath, doctype, typeName and attr are left as stored; when no row has this docid,
        // nothing changes.
        dbClient.execSQLWithArgs("UPDATE " + TABLE + " SET docname = ?, display = ?, otag = ?, size = ?, modified = ? WHERE docid = ?",
                new Object[]{item.docname, item.display, item.otag, item.size, item.mModified, item.docid});
    }

    public void deleteItem(ANObjectItem item) {
        if (dbClient == null) {
            return;
        }
        dbClient.execSQLWithArgs("DELETE FROM " + TABLE + " WHERE docid = ?", new Object[]{item.docid});
    }

    /**
     * Only direct children are removed, meaning rows whose parentPath equals the argument; rows
     * for deeper folders stay.
     */
    public void deleteByParentPath(String parentPath) {
        if (dbClient == null) {
            return;
        }
        dbClient.execSQLWithArgs("DELETE FROM " + TABLE + " WHERE parentPath = ?", new Object[]{parentPath});
    }

    /**
     * The cached children of a folder, in the order they were stored; empty when none.
     */
    public ArrayList<ANObjectItem> getDocuments(String parentPath) {
        ArrayList<ANObjectItem> list = new ArrayList<>();
        if (dbClient == null) {
            return list;
        }
        // String.valueOf on a null parentPath yields the text "null", which is what is then
        // matched.
        Cursor cursor = dbClient.rawQueryWithArgs("SELECT * FROM " + TABLE + " WHERE parentPath = ? ORDER BY rowid", new String[]{String.valueOf(parentPath)});
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            ANObjectItem item = new ANObjectItem();
            item.docid = cursor.getString(cursor.getColumnIndex("docid"));
            item.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
            item.typeName = cursor.getString(cursor.getColumnIndex("typeName"));
            item.docname = cursor.getString(cursor.getColumnIndex("docname"));
            item.display = cursor.getString(cursor.getColumnIndex("display"));
            item.otag = cursor.getString(cursor.getColumnIndex("otag"));
            item.size = cursor.getLong(cursor.getColumnIndex("size"));
            item.attr = cursor.getInt(cursor.getColumnIndex("attr"));
            int modified = cursor.getColumnIndex("modified");
            // isNull is checked first so a missing time stays null instead of being read as 0.
            item.mModified = cursor.isNull(modified) ? null : cursor.getLong(modified);
            // The parent comes from the argument, not from the stored column.
            item.mParentPath = parentPath;
            // size -1 marks a folder, as in the server listing
            item.mIsDirectory = item.size == -1;
            list.add(item);
        }
        cursor.close();
        return list;
    }
}
