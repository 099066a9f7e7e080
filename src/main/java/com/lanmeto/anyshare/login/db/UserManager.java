/*
 * Stores per-account login records (account, user id, token, domain, lock flag, PIN) in an SQLite
 * table kept in a database file under a directory named after the current account. The constructor
 * opens that file and creates the table. saveUser inserts or updates a row keyed by account and
 * domain, and updatePin, updateLock, getPin and isLocked read or change the PIN and lock columns
 * of that same row. Every string placed inside a formatted SQL literal passes through escape
 * first.
 */
package com.lanmeto.anyshare.login.db;

import android.content.Context;
import android.database.Cursor;

import com.lanmeto.libcommon.util.DatabaseManager;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.io.IOException;

public class UserManager {

	private DatabaseManager database;
	private Cursor cursor;

	private Context context;

	public UserManager(Context context) {
		this.context = context;
		// The stored account picks the database directory, so db/<account>/anyshare.db gives each
		// signed-in account its own file; "defualt" is used when no account is saved.
		String account = PreferenceHelper.getString3("account", "defualt",
				this.context);
		try {
			// If the file cannot be created, the IOException is only printed and createTable is
			// not reached.
			database = DatabaseManager.getInstance(this.context,
					new SdcardFileUtil(this.context).createFile(
							"db/"+account+"/anyshare.db").getAbsolutePath());
			createTable();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void createTable() {
		database.execSQL("CREATE TABLE IF NOT EXISTS t_user_base ([id] INTEGER PRIMARY KEY autoincrement, "
				+ "[account] TEXT NOT NULL, "
				+ "[userid] TEXT, "
				+ "[tokenid] TEXT, "
				+ "[domain] TEXT, "
				+ "[islock] INT, "
				+ "[pin] TEXT)");
	}

	public void saveUser(String account, String userid, String token,
			String domain) {
		// The table is created again if it is missing, so the lookup and write below have a table
		// to work on.
		if (!database.tableExists("t_user_base"))
			createTable();
		// An existing row gets only userid and tokenid rewritten, which keeps its pin and islock.
		// A new row starts with an empty pin and a NULL islock.
		if (userExists(account, domain)) {
			String sql = String
					.format("UPDATE t_user_base SET userid = '%s', tokenid = '%s' WHERE account = '%s' AND domain = '%s'",
							escape(userid), escape(token), escape(account), escape(domain));
			database.execSQL(sql);
		} else {
			Object[] bindArgs = { account, userid, token, domain, "" };
			database.execSQLWithArgs("INSERT INTO t_user_base(account,userid,tokenid,domain,pin) VALUES(?,?,?,?,?)", bindArgs);
		}
	}

	/**
	 * Setting a PIN also marks the row locked by writing islock as '1'.
	 */
	public void updatePin(String account, String domain,String pin) {
		String sql = String
				.format("UPDATE t_user_base SET pin = '%s'  , islock ='1' WHERE account = '%s' AND domain = '%s'",
						escape(pin), escape(account), escape(domain));
		database.execSQL(sql);
	}
	public void updateLock(String account,String domain, int lock){
		String sql = String
				.format("UPDATE t_user_base SET islock = '%s' WHERE account = '%s' AND domain = '%s'",
						 lock, escape(account), escape(domain));
		database.execSQL(sql);
	}
	public String getPin(String account, String domain) {
		String sql = String.format(
				"SELECT * FROM t_user_base WHERE account = '%s' AND domain = '%s'",
				escape(account), escape(domain));
		String ret = null;
		try {
			ret = database.queryValue(sql, "pin");
		} catch (Exception e) {
		}
		return ret;
	}

	public boolean isLocked(String account, String domain) {
		String sql = String.format(
				"SELECT * FROM t_user_base WHERE account = '%s' AND domain = '%s'",
				escape(account), escape(domain));
		boolean ret = false;
		try {
			// islock is compared as text, so only the value "1" counts as locked; any exception,
			// including one from a null value, leaves the result false.
			String islock=database.queryValue(sql, "islock");
			if(islock.equals("1"))
				ret=true;
			else
				ret=false;
		} catch (Exception e) {
		}
		return ret;
	}

	public boolean userExists(String account, String domain) {
		String sql = String.format(
				"select * from t_user_base WHERE account = '%s' AND domain = '%s'",
				escape(account), escape(domain));
		cursor = null;
		try {
			cursor = database.rawQuery(sql);
		} catch (Exception e) {
			return false;
		}
		// A row exists when the cursor can advance to a first result; a query that throws counts
		// as no row.
		boolean exists = cursor!=null&&cursor.moveToNext();
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		return exists;
	}

	public void close() {

	}

	// 转义SQL字符串字面量中的单引号
	private static String escape(String value) {
		// Doubling each quote keeps a value inside its '...' literal, so O'Neil becomes O''Neil. A
		// null passes through unchanged and String.format writes it as "null".
		return value == null ? null : value.replace("'", "''");
	}

}
