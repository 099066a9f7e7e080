/*
 * Stores one docinfos string per user id in the same per-account anyshare.db that DocumentDao
 * uses, and returns it wrapped in EntryFileCacheInfo. If creating the database file fails,
 * dbClient stays null. saveEntry then does nothing, and getEntryInfo returns null just as it does
 * for a user with no row.
 */
package com.lanmeto.anyshare.file.db;

import android.content.Context;
import android.database.Cursor;

import com.lanmeto.libcommon.util.DatabaseManager;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.io.IOException;

/**
 * Cache of the entry-document listing, one row per user, in the account's anyshare.db.
 */
public class EntryDao {
    private static final String TABLE = "t_entryfile_base";
    private DatabaseManager dbClient;

    public EntryDao(Context context) {
        String account = PreferenceHelper.getString("account", "defualt", context);
        try {
            dbClient = DatabaseManager.getInstance(context, new SdcardFileUtil(context).createFile("db/" + account + "/anyshare.db").getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the user's row.
     */
    public void saveEntry(EntryFileCacheInfo info) {
        if (dbClient == null) {
            return;
        }
        // When a row for this userid conflicts on insert, the replace overwrites its docinfos,
        // leaving one row per user.
        dbClient.execSQLWithArgs("INSERT OR REPLACE INTO " + TABLE + "(userid,docinfos) VALUES(?,?)",
                new Object[]{info.userid, info.docinfos});
    }

    /**
     * Null when nothing was cached for this user.
     */
    public EntryFileCacheInfo getEntryInfo(String userId) {
        if (dbClient == null) {
            return null;
        }
        // A null userId becomes the text "null" through String.valueOf.
        Cursor cursor = dbClient.rawQueryWithArgs("SELECT docinfos FROM " + TABLE + " WHERE userid = ?", new String[]{String.valueOf(userId)});
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first matching row is read; the finally closes the cursor on both the found
            // and not-found paths.
            return cursor.moveToNext() ? new EntryFileCacheInfo(userId, cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }
}
