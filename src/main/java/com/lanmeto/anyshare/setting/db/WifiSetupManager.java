/*
 * Stores per-user Wi-Fi and first-show dialog settings in a SQLite table inside a database file
 * for each account. Reads return true when the user has no row, and the last matching row wins if
 * there are several. saveSetup replaces a user's row, while the update methods change only rows
 * that already exist. User ids are embedded as quoted literals after their quotes are doubled.
 */
package com.lanmeto.anyshare.setting.db;

import android.content.Context;
import android.database.Cursor;

import com.lanmeto.libcommon.util.DatabaseManager;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.io.IOException;

public class WifiSetupManager {

    /**
     * The table's columns, as the queries use them, are userid, wifi and isFirstShow, each holding
     * a string.
     */
    public static String tableName = "t_wifiSetup_base";  //表名
    private DatabaseManager database;
    private Context context;

    public WifiSetupManager(Context context) {
        this.context = context;
        //获取当前登录的用户名
        String account = PreferenceHelper.getString("account", "defualt", context);
        try {
            // The path depends on the stored account, so each account writes to its own
            // db/<account>/anyshare.db file.
            String dbName = new SdcardFileUtil(context).createFile("db/" + account + "/anyshare.db").getAbsolutePath();
            database = DatabaseManager.getInstance(context, dbName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        // A single quote is doubled so the value stays inside the quoted literal, e.g. O'Neil
        // becomes O''Neil; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 检查重复列表中是否已经存在该用户
     */
    public boolean hasUser(String id) {
        String sql2 = String.format("SELECT * FROM " + tableName + " WHERE userid = '%s'", escapeSql(id));
        Cursor cursor2 = database.rawQuery(sql2);
        if (cursor2 == null) {
            return false;
        }
        // moveToNext returns true only if the query produced at least one row.
        boolean found = cursor2.moveToNext();
        cursor2.close();
        return found;
    }

    /**
     * 获取WIFI设置项值
     */
    public boolean isWifiAllowed(String id) {
        // Defaults to true when the cursor is null or the user has no row.
        boolean isWifiAllowed = true;
        String sql2 = String.format("SELECT * FROM " + tableName + " WHERE userid = '%s'", escapeSql(id));
        Cursor cursor = database.rawQuery(sql2);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String wifi = cursor.getString(cursor.getColumnIndex("wifi"));
                // The stored value is inverted: saving isWiFi true writes "0", and reading "0"
                // gives true again; only "1" gives false.
                isWifiAllowed = "1".equals(wifi) ? false : true;
            }
            cursor.close();
        }
        return isWifiAllowed;
    }

    /**
     * 获取选择“是否该目录自动自动备份到”对话框的显示项值
     */
    public boolean isFirstShow(String id) {
        // Defaults to true when there is no row, so a user who was never saved counts as a first
        // show.
        boolean isFirstShow = true;
        String sql2 = String.format("SELECT * FROM " + tableName + " WHERE userid = '%s'", escapeSql(id));
        Cursor cursor = database.rawQuery(sql2);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String first = cursor.getString(cursor.getColumnIndex("isFirstShow"));
                // Unlike wifi, this column is stored directly: "1" means true and any other value
                // means false.
                isFirstShow = "1".equals(first) ? true : false;
            }
            cursor.close();
        }
        return isFirstShow;
    }


    /**
     * 保存设置值
     */
    public void saveSetup(String id, boolean isWiFi, boolean isFirst) {
        // Encoding matches the readers: wifi is inverted and isFirstShow is direct.
        String wifi = isWiFi ? "0" : "1";
        String first = isFirst ? "1" : "0";
        // Deleting first keeps this method from adding a second row for the same user.
        deleteSetup(id); //删除原有的设置
        String sql = "INSERT INTO " + tableName + "(userid,wifi,isFirstShow) VALUES(?,?,?)";
        Object[] objs = new Object[3];
        objs[0] = id;
        objs[1] = wifi;
        objs[2] = first;
        // The insert binds its values as arguments instead of formatting them into the SQL.
        database.execSQLWithArgs(sql,objs);
    }

    /**
     * 删除用户的WIFI设置项
     */
    public void deleteSetup(String id) {
        // hasUser runs a separate query first, so the delete runs only when a row exists.
        boolean first = hasUser(id);
        if (first) {
            String sql2 = String.format("DELETE FROM " + tableName + " WHERE userid = '%s'", escapeSql(id));
            database.execSQL(sql2);
        }
    }

    /**
     * 更新WIFI设置项
     */
    public void updateWifi(String id, boolean isWiFi) {
        String wifi = isWiFi ? "0" : "1";
        boolean first = hasUser(id);
        if (first) {
            // Nothing happens if the user has no row; a first-time user needs saveSetup instead.
            String sql2 = String.format("UPDATE " + tableName + " SET wifi = '%s' WHERE userid = '%s'", wifi, escapeSql(id));
            database.execSQL(sql2);
        }
    }

    /**
     * 更新选择“是否该目录自动自动备份到”对话框的显示项值
     */
    public void updateFirstShow(String id, boolean isFirst) {
        String first = isFirst ? "1" : "0";
        boolean result = hasUser(id);
        if (result) {
            // Like updateWifi, this changes only an existing row; the value is written as "1" or
            // "0".
            String sql2 = String.format("UPDATE " + tableName + " SET isFirstShow = '%s' WHERE userid = '%s'", first, escapeSql(id));
            database.execSQL(sql2);
        }
    }

}
