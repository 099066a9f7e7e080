package com.lanmeto.anyshare.util;

import android.content.Context;

import com.lanmeto.libcommon.util.DatabaseManager;

/**
 * The shared database follows the signed-in account.
 */
public class DbUtil {

    /**
     * Reopens the shared database on the given file, so an instance opened for an earlier
     * account is not kept.
     */
    public static void init(Context context, String dbPath) {
        DatabaseManager.getInstance(context, dbPath).close();
        DatabaseManager.getInstance(context, dbPath);
    }
}
