/*
 * Keeps a per-account history of opened documents in a SQLite table and reads it back as one list
 * split into four time buckets. The constructor opens the database file under a folder named after
 * the saved account, and every other method goes through the shared dbClient. saveItem replaces
 * any row with the same docid and stamps modified from the current clock. The four range queries
 * each select rows whose modified lies strictly between two bounds taken from the start of the
 * current day. getAllGroupedItems joins those results, putting a header item before each bucket
 * that has rows.
 */
package com.lanmeto.anyshare.recently.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.DatabaseManager;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class CommonHistoryDBHelper {
    private Context context;
    private String dbName = "anyshare.db";
    private String tableName = "t_commonhistory_base";
    private DatabaseManager dbClient;
    /**
     * Four localized labels; their index order matches the bucket order used in getAllGroupedItems
     * (today, yesterday, last week, last month).
     */
    private String[] groupTitles;


    public CommonHistoryDBHelper(Context context) {
        this.context = context;
        this.groupTitles = new String[]{context.getResources().getString(R.string.today),context.getResources().getString(R.string.yesterday),context.getResources().getString(R.string.seven_days_ago),context.getResources().getString(R.string.thirty_days_ago)};

        // With no saved account the folder name falls back to the literal "defualt", so all such
        // users share one database file.
        String account = PreferenceHelper.getString("account","defualt",context);
        try {
            // On IOException the trace is only printed and dbClient is left unset.
            dbClient = DatabaseManager.getInstance(context, new SdcardFileUtil(context).createFile("db/"+account+"/"+dbName).getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only tells whether at least one row matches, by trying to move to the first row; a null
     * cursor counts as not found.
     */
    public boolean isExist(String docId) {

        // quotes are doubled so the id cannot break out of the SQL literal
        String sql = String.format("SELECT * FROM "+tableName+" WHERE docid = '%s'", String.valueOf(docId).replace("'", "''"));
        Cursor cursor = dbClient.rawQuery(sql);
        if (cursor == null) {
            return false;
        }
        boolean exists = cursor.moveToNext();
        cursor.close();
        return exists;
    }

    /**
     * Deleting before inserting keeps this path to at most one row per docid, so reopening a
     * document moves it to the newest position.
     */
    public void saveItem(ANObjectItem item) {
        if (isExist(item.getDocid())) {
            this.deleteItem(item.docid);
        }
        //sql语句
        String sql = "INSERT INTO "+tableName+"(docid,display,docname,doctype,size,rev,modified,mparentdocid) VALUES(?,?,?,?,?,?,?,?)";
        //参数
        Object[] args = {item.docid, item.display,
                item.docname, item.doctype,String.valueOf(item.size)
                ,item.otag,
                String.valueOf(Calendar.getInstance().getTimeInMillis() * 1000L),
                item.mParentDocId};
        //开始插入
        dbClient.execSQLWithArgs(sql, args);
    }

    /**
     * Does nothing when no row exists, so calling it for an unknown id is harmless.
     */
    public void deleteItem(String docId) {
        if (isExist(docId)) {


            String sql = "DELETE FROM "+tableName+" WHERE docid = ?";
            dbClient.execSQLWithArgs(sql, new Object[]{docId});
            }
    }

    /**
     * Only display and docname change; modified is kept, so the item stays in the same time
     * bucket.
     */
    public void updateItem(String docId, String display, String docname) {
        if (isExist(docId)) {

                String sql = "UPDATE "+tableName+" SET display = ?, docname = ? WHERE docid = ?";
                dbClient.execSQLWithArgs(sql, new Object[]{display, docname, docId});
        }
    }

    /**
     * Maps each row to an ANObjectItem, with the rev column going to otag, and always returns a
     * list that is empty for a null cursor. A non-numeric size or modified text makes Long.valueOf
     * throw NumberFormatException, which the SQLException catch does not cover.
     */
    private ArrayList<ANObjectItem> parseCursor(Cursor cursor) {

        ArrayList<ANObjectItem> list = new ArrayList<ANObjectItem>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ANObjectItem item = new ANObjectItem();
                    item.docid = cursor.getString(cursor.getColumnIndex("docid"));
                    item.display = cursor.getString(cursor.getColumnIndex("display"));
                    item.docname = cursor.getString(cursor.getColumnIndex("docname"));
                    item.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
                    item.otag = cursor.getString(cursor.getColumnIndex("rev"));
                    item.mParentDocId = cursor.getString(cursor.getColumnIndex("mparentdocid"));

                    String modifiedstring = cursor.getString(cursor
                            .getColumnIndex("modified"));

                    // A missing value or the literal text "null" leaves mModified at whatever
                    // default ANObjectItem gives it.
                    if (null != modifiedstring && !"null".equals(modifiedstring)) {
                        Long modified = Long
                                .valueOf(modifiedstring);
                        item.mModified = modified;
                    }

                    String sizestring = cursor.getString(cursor.getColumnIndex("size"));

                    if (null != sizestring) {
                        Long size = Long.valueOf(sizestring);
                        item.size = size;
                    }

                    // History rows are always treated as files, never folders.
                    item.mIsDirectory = false;

                    list.add(item);
                }
                cursor.close();
            } catch (SQLException e) {
            }

        }
        return list;
    }
    /**
     * Subtracts the whole seconds elapsed since midnight from the current time; the milliseconds
     * part stays, so at 10:30:15.250 it subtracts 37815 s and lands on 00:00:00.250 of today.
     */
    private Long getDayStartTime(){
        Long now;
        Calendar cal_1=Calendar.getInstance();//获取当前日期
        now = cal_1.getTimeInMillis();
        int hour = cal_1.get(Calendar.HOUR_OF_DAY);
        int minute = cal_1.get(Calendar.MINUTE);
        int second = cal_1.get(Calendar.SECOND);
        long timems = now;
        long tempnowtime = hour * 60 * 60 + minute * 60 + second;
        long temptime = timems - tempnowtime * 1000;
        return temptime;
    }
    /**
     * Window is (start of today, start + 86,400,000 ms), with both bounds exclusive; it returns
     * null only if the query throws SQLException, otherwise a list that may be empty.
     */
    public ArrayList<ANObjectItem> getTodayItems() {

        ArrayList<ANObjectItem> list = null;
        Long now = getDayStartTime();
        Long todayEndTime = now + 24 * 60 * 60 * 1000;


        // The bounds are formatted as quoted literals, so the comparison with the modified column
        // follows SQLite's rules for a text operand.
        String sql = String.format("SELECT * FROM " + tableName + " WHERE modified > '%s' AND modified < '%s' ORDER BY modified DESC", now, todayEndTime);

        Cursor cursor;
        try {
            cursor = dbClient.rawQuery(sql);
            list = parseCursor(cursor);
        } catch (SQLException e) {
        }

        return list;
    }

    /**
     * Window is the 24 hours before the start of today, with both bounds exclusive.
     */
    public ArrayList<ANObjectItem> getYesterdayItems() {

        ArrayList<ANObjectItem> list = null;
        Long now = getDayStartTime();
        Long yesterdayStartTime = now - 24 * 60 * 60 * 1000;

        String sql = String.format("SELECT * FROM " + tableName + " WHERE modified > '%s' AND modified < '%s' ORDER BY modified DESC", yesterdayStartTime, now);

        Cursor cursor;
        try {
            cursor = dbClient.rawQuery(sql);
            list = parseCursor(cursor);
        } catch (SQLException e) {
        }

        return list;
    }
    /**
     * Covers from 7 days before today's start up to yesterday's start, so rows already shown under
     * today or yesterday are left out.
     */
    public ArrayList<ANObjectItem> getLastWeekItems() {

        ArrayList<ANObjectItem> list = null;
        Long now = getDayStartTime();
        Long yesterdayStartTime = now - 24 * 60 * 60 * 1000;
        // 7 × 86,400,000 = 604,800,000 still fits in an int, so this product does not overflow.
        Long lastWeekStartTime = now - 24 * 60 * 60 * 1000 * 7;

        String sql = String.format("SELECT * FROM " + tableName + " WHERE modified > '%s' AND modified < '%s' ORDER BY modified DESC", lastWeekStartTime, yesterdayStartTime);

        Cursor cursor;
        try {
            cursor = dbClient.rawQuery(sql);
            list = parseCursor(cursor);
        } catch (SQLException e) {
        }

        return list;
    }
    /**
     * Covers from 30 days before today's start up to 7 days before it, continuing where
     * getLastWeekItems stops.
     */
    public ArrayList<ANObjectItem> getLastMonthItems() {

        ArrayList<ANObjectItem> list = null;
        Long now = getDayStartTime();
        Long lastWeekStartTime = now - 24 * 60 * 60 * 1000 * 7;
        // The L suffix is needed here because 30 × 86,400,000 = 2,592,000,000 is larger than the
        // int maximum.
        Long lastMonthStartTime = now - 24 * 60 * 60 * 1000L * 30;

        String sql = String.format("SELECT * FROM " + tableName + " WHERE modified > '%s' AND modified < '%s' ORDER BY modified DESC", lastMonthStartTime, lastWeekStartTime);

        Cursor cursor;
        try {
            cursor = dbClient.rawQuery(sql);
            list = parseCursor(cursor);
        } catch (SQLException e) {
        }

        return list;
    }

    /**
     * Builds one flat list for the adapter: for each non-empty bucket in the order today,
     * yesterday, week, month, a header item whose only set field is mGroupKey, followed by that
     * bucket's rows. For example, with two rows today and one in the month range, the result is
     * [header 0, row, row, header 3, row].
     */
    public ArrayList<ANObjectItem> getAllGroupedItems() {

        ArrayList<ANObjectItem> groupedItems = new ArrayList<ANObjectItem>();
        ANObjectItem currentItem = null;
        ArrayList<ANObjectItem> allItems = new ArrayList<ANObjectItem>();

        allItems= getTodayItems(); // 组织数据
        if (allItems != null&&allItems.size()>0) {
            currentItem = new ANObjectItem();
            currentItem.mGroupKey = groupTitles[0];
            groupedItems.add(currentItem); // 先添加组别数据
            groupedItems.addAll(allItems);
        }


        allItems= getYesterdayItems(); // 组织数据
        if (allItems != null&&allItems.size()>0) {
            currentItem = new ANObjectItem();
            currentItem.mGroupKey = groupTitles[1];
            groupedItems.add(currentItem); // 先添加组别数据
            groupedItems.addAll(allItems);
        }

        allItems= getLastWeekItems(); // 组织数据
        if (allItems != null&&allItems.size()>0) {
            currentItem = new ANObjectItem();
            currentItem.mGroupKey = groupTitles[2];
            groupedItems.add(currentItem); // 先添加组别数据
            groupedItems.addAll(allItems);
        }

        allItems= getLastMonthItems(); // 组织数据
        if (allItems != null&&allItems.size()>0) {
            currentItem = new ANObjectItem();
            currentItem.mGroupKey = groupTitles[3];
            groupedItems.add(currentItem); // 先添加组别数据
            groupedItems.addAll(allItems);
        }

        return groupedItems;


    }

    /**
     * Removes every row from this account's history table without touching the table itself.
     */
    public void clearAll(){
        String sql = "delete from "+tableName;
        dbClient.execSQL(sql);
    }
}
