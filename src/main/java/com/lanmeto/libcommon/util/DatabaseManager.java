/*
 * Keeps one process-wide handle to a writable SQLite database and runs raw SQL against it. The
 * first getInstance call builds an inner SQLiteOpenHelper at schema version 6 and opens the
 * database right away, so table creation or migration runs at that point; later calls return the
 * same object. The query helpers catch database exceptions instead of throwing them: execution
 * methods return quietly, and lookups return null, an empty string or false. close must be the
 * last call on an instance, after which getInstance opens a fresh one.
 */
package com.lanmeto.libcommon.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库管理类 (单例)
 * 
 */
public class DatabaseManager {

	/**
	 * Both fields are set once in the constructor; database is the connection that every query
	 * method uses.
	 */
	private DatabaseHelper helper;
	private SQLiteDatabase database;

	/**
	 * Shared by every caller; cleared by close so that the next getInstance call builds a new
	 * manager.
	 */
	private static DatabaseManager instance = null;
	
	/**
	 * Only the first call uses its context and dbName; while an instance exists, later calls
	 * ignore both arguments, even a different database name. The second null check inside the lock
	 * stops two threads that both saw null from building two managers.
	 */
	public static DatabaseManager getInstance(Context context, String dbName) {
		if (instance == null) {
			synchronized (DatabaseManager.class) {
				if (instance == null) {
					instance = new DatabaseManager(context, dbName);
				}
			}

		} 
		
		return instance;
	}

	private DatabaseManager(Context context, String dbName) {
		this.helper = new DatabaseHelper(context, dbName);
		// getWritableDatabase opens or creates the file and runs onCreate or onUpgrade if needed,
		// so schema work happens on the thread that first calls getInstance.
		this.database = helper.getWritableDatabase();
	}

	/**
	 * Clears the shared instance before closing, so a later getInstance opens a new connection;
	 * this object's database is closed and should not be used again.
	 */
	public void close() {
		instance = null;
		this.helper.close();
		this.database.close();
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param sql
	 *            SQL语句
	 */
	public void execSQL(String sql) {
		try {
			database.execSQL(sql);
		} catch (Exception e) {
			// A failed statement is only logged at info level, with the exception message, and the
			// caller gets no signal that it failed.
			Log.i("qqqqqq",e.getMessage());
		}
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param sql
	 *            SQL语句
	 */
	public void execSQLWithArgs(String sql, Object[] args) {
		// Any failure is dropped without logging, so the caller cannot tell whether the statement
		// ran.
		try {
			database.execSQL(sql, args);
		} catch (Exception e) {
		}
	}

	/**
	 * 获取某个SQL中的指定字段
	 * 
	 * @param sql
	 * @param key
	 * @return
	 */
	public String queryValue(String sql, String key) {
		// The result has three cases: null if the query itself throws, an empty string if it
		// returns no rows, otherwise the key column of the first row.
		String value = "";
		Cursor cursor;
		try {
			cursor = database.rawQuery(sql, null);
		} catch (Exception e) {
			return null;
		}
		if (cursor != null) {
			// Only the first row is read; any further rows are ignored and the cursor is closed
			// either way.
			if (cursor.moveToNext()) {
				value = cursor.getString(cursor.getColumnIndex(key));
			}
			cursor.close();
		}
		return value;
	}

	/**
	 * 查询SQL执行的Cursor
	 * 
	 * @param sql
	 * @return
	 */
	public Cursor rawQuery(String sql) {
		// Returns null if the query throws; otherwise the caller owns the open cursor and must
		// close it.
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
		} catch (Exception e) {
		}
		return cursor;
	}

	/**
	 * 查询SQL执行的Cursor
	 * 
	 * @param sql
	 * @return
	 */
	public Cursor rawQueryWithArgs(String sql, String[] args) {
		// Same as rawQuery but binds args to the ? placeholders; null on failure, and the caller
		// closes the cursor.
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, args);
		} catch (Exception e) {
		}
		return cursor;
	}

	/**
	 * 判断表是否已经存在
	 * 
	 * @param tableName
	 *            表名
	 * 
	 */
	public boolean tableExists(String tableName) {
		boolean result = true;
		// Counts sqlite_master rows of type table with this name, binding the name as an argument,
		// so the count is 1 when the table exists and 0 when it does not.
		String sql = "select count(*) as c from  sqlite_master  where type ='table' and name =?";
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, new String[] { tableName });
		} catch (Exception e) {
			return false;
		}

		// A missing cursor or an empty result counts as absent; for example a count of 1 gives
		// true and 0 gives false.
		if (cursor != null && cursor.moveToNext()) {
			int count = cursor.getInt(0);
			if (count > 0) {
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		if (cursor != null) {
			cursor.close();
		}

		return result;
	}

	/**
	 * DatabaseHelper用于创建和更新数据库
	 * 
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		private Context context;
		private String databaseName;

		public DatabaseHelper(Context context, String name) {
			// Version 6 is the schema target: a new file runs onCreate, and a file stored at a
			// lower version runs onUpgrade with its old number.
			super(context, name, null, 6);
			this.context = context;
			this.databaseName = name;
		}

		/**
		 * Builds every table of the current schema; IF NOT EXISTS keeps each statement harmless if
		 * a table is already there.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			
			// 创建用户表
			String sql = "CREATE TABLE IF NOT EXISTS t_user_base ("
					+ "[id] INTEGER PRIMARY KEY autoincrement, "
					+ "[account] TEXT NOT NULL, " + "[userid] TEXT, "
					+ "[tokenid] TEXT, "
					+ "[domain] TEXT, "
					+ "[islock] INT, " 
					+ "[pin] TEXT)";

			db.execSQL(sql);

			// 创建文件下载表
			String downloadTaskSql = "CREATE TABLE IF NOT EXISTS t_downloadtask_base ("
					+ "[docid] TEXT NOT NULL UNIQUE,"
					+ "[display] TEXT," + "[docname] TEXT,"
					+ "[doctype] TEXT," + "[size] TEXT,"
					+ "[parentpath] TEXT," + "[rev] TEXT,"
					+ "[modified] TEXT,"
					+ "[state] TEXT,"
					+ "[sizeprogress] TEXT,"
					+ "[progress] TEXT,PRIMARY KEY(docid))";
			// docid is both UNIQUE and the primary key, so there is at most one download task per
			// document.
			db.execSQL(downloadTaskSql);

			// 创建文件上传表
			String uploadingFileTable = "CREATE TABLE IF NOT EXISTS  t_uploadfile_base  ("
					+ "[docid] TEXT NOT NULL UNIQUE,"
					+ "[display] TEXT,"
					+ "[docname] TEXT,"
					+ "[doctype] TEXT,"
					+ "[size] TEXT,"
					+ "[parentpath] TEXT,"
					+ "[originalPath] TEXT,"
					+ "[rev] TEXT,"
					+ "[modified] TEXT,"
					+ "[mparentdocid] TEXT,PRIMARY KEY(docid))";
			db.execSQL(uploadingFileTable);


			// Holds resume state for uploads, one row per taskId; currentPos, currentPartNo and
			// partInfo record how far an upload got.
			String uploadingFileTaskTable = "CREATE TABLE IF NOT EXISTS  t_uploadingfiletask_base  ("   // 断点续传所需数据
					+ "[taskId] TEXT NOT NULL UNIQUE,"
					+ "[mFilePath] TEXT,"
					+ "[mTitle] TEXT,"
					+ "[mSize] TEXT,"
					+ "[currentPos] INT,"							// 本次上传起始位置
					+ "[progress] INT,"                             // 上传进度
					+ "[typeName] TEXT,"
					+ "[docid] TEXT,"
					+ "[time] TEXT,"
					+ "[sizeprogress] TEXT,"
					+ "[state] TEXT,"
					+ "[ondup] INT,"
					+ "[isLargeFile] INT,"
					+ "[uploadId] TEXT,"                            // 大文件上传请求id
					+ "[partDocId] TEXT,"
					+ "[rev] TEXT,"
					+ "[currentPartNo] INT,"
					+ "[isEnded] INT,"
					+ "[partInfo] TEXT,PRIMARY KEY(taskId))";
			db.execSQL(uploadingFileTaskTable);

			// 创建一个存放wifi设置的表
			String wifiTable = "CREATE TABLE IF NOT EXISTS t_wifiSetup_base "
					+ " ([userid] TEXT NOT NULL UNIQUE,"
					+ "[wifi] TEXT," + "[isFirstShow] TEXT,"
					+"PRIMARY KEY(userid))";
			db.execSQL(wifiTable);

			// 创建Entry File 相关的表
			String entryFileTable = "CREATE TABLE IF NOT EXISTS t_entryfile_base "
					+ " ([userid] TEXT NOT NULL UNIQUE,"
					+ "[docinfos] TEXT,"
					+"PRIMARY KEY(userid))";
			db.execSQL(entryFileTable);

			// 创建文件列表
			String docmentTable = "CREATE TABLE IF NOT EXISTS  t_document_base  ("
					+ "[docid] TEXT NOT NULL UNIQUE,"
					+ "[doctype] TEXT,"
					+ "[typeName] TEXT,"
					+ "[docname] TEXT,"
					+ "[display] TEXT,"
					+ "[otag] TEXT,"
					+ "[size] INT,"
					+ "[attr] INT,"
					+ "[modified] INT,"
					+ "[parentPath] TEXT,PRIMARY KEY(docid))";

			db.execSQL(docmentTable);


			// 创建下载的历史记录表
			String docsIdsDownloaded = "CREATE TABLE IF NOT EXISTS t_downloadhistory_base "
					+ " ([docid] TEXT NOT NULL,"
					+ "[display] TEXT,"
					+ "[docname] TEXT,"
					+ "[doctype] TEXT,"
					+ "[size] TEXT,"
					+ "[parentpath] TEXT,"
					+ "[rev] TEXT," 								// revision
					+ "[modified] TEXT,"
					+ "[mparentdocid] TEXT,PRIMARY KEY(docid,rev,docname))";
			// The composite key docid, rev, docname lets one document appear once per revision and
			// name, unlike the other tables keyed on docid alone.
			db.execSQL(docsIdsDownloaded);

			
			// 创建最近修改的文件表
			String fileCommonHisrotyTable = "CREATE TABLE IF NOT EXISTS t_commonhistory_base "
					+ "([docid] TEXT NOT NULL UNIQUE,"
					+ "[display] TEXT,"
					+ "[docname] TEXT,"
					+ "[doctype] TEXT,"
					+ "[size] TEXT,"
					+ "[rev] TEXT,"
					+ "[modified] TEXT,"
					+ "[mparentdocid] TEXT,"
					+ "PRIMARY KEY(docid))";
			db.execSQL(fileCommonHisrotyTable);
		}

		/**
		 * The version blocks add up: a database stored at version 4 runs both blocks, one at
		 * version 5 runs only the wifi block. SQLiteOpenHelper runs this inside a transaction, so
		 * a failing statement rolls back the whole upgrade.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 通过重命名旧表、创建新表并迁移数据的方式升级，保留原有数据
			if (oldVersion < 5) {
				// 备份原表
				String alterToTemp = "ALTER TABLE t_commonhistory_base RENAME TO t_commonhistory_base_temp";

				// 创建新表
				String fileCommonHisrotyTable = "CREATE TABLE IF NOT EXISTS t_commonhistory_base "
						+ "([docid] TEXT NOT NULL UNIQUE,"
						+ "[display] TEXT,"
						+ "[docname] TEXT,"
						+ "[doctype] TEXT,"
						+ "[size] TEXT,"
						+ "[rev] TEXT,"
						+ "[modified] TEXT,"
						+ "[mparentdocid] TEXT,"
						+ "PRIMARY KEY(docid))";
				
				// 转移旧数据到新表，mparentdocid 以 oldbase 标识旧数据
				String DataTrans = "insert into t_commonhistory_base(docid, display, docname, doctype, size, rev, modified, mparentdocid ) "
						+ "select docid, display, docname, doctype, size, rev, modified, \"oldbase\" from t_commonhistory_base_temp";

				// 删除临时表
				String deleteTemp = "DROP TABLE t_commonhistory_base_temp";

				// The order is required: renaming frees the original name so the CREATE builds a
				// fresh table, the copy then fills it, and only then is the temporary table
				// dropped. Each copied row gets "oldbase" as its mparentdocid.
				db.execSQL(alterToTemp);
				db.execSQL(fileCommonHisrotyTable);
				db.execSQL(DataTrans);
				db.execSQL(deleteTemp);

				//-----------------------------------------------------------------------------------------------
				// 备份原表
				String alterToTemp_d = "ALTER TABLE t_downloadhistory_base RENAME TO t_downloadhistory_base_temp";

				// 创建新表
				String fileDownloadedHistory = "CREATE TABLE IF NOT EXISTS t_downloadhistory_base "
						+ "([docid] TEXT NOT NULL,"
						+ "[display] TEXT,"
						+ "[docname] TEXT,"
						+ "[doctype] TEXT,"
						+ "[size] TEXT,"
						+ "[parentpath] TEXT,"
						+ "[rev] TEXT,"
						+ "[modified] TEXT,"
						+ "[mparentdocid] TEXT,"
						+ "PRIMARY KEY(docid,rev,docname))";

				// 转移旧数据到新表，mparentdocid 以 oldbase 标识旧数据
				String DataTrans_d = "insert into t_downloadhistory_base(docid, display, docname, doctype, size, parentpath, rev, modified, mparentdocid ) select docid, display, docname, doctype, size, parentpath, rev, modified, \"oldbase\" from t_downloadhistory_base_temp";

				// 删除临时表
				String deleteTemp_d = "DROP TABLE t_downloadhistory_base_temp";

				// Same four steps for the download history, copying parentpath too and keeping the
				// docid, rev, docname key.
				db.execSQL(alterToTemp_d);
				db.execSQL(fileDownloadedHistory);
				db.execSQL(DataTrans_d);
				db.execSQL(deleteTemp_d);

				// ---------------------------------------------------------------------------------------
				
				// 备份原表
				String alterToTemp_u = "ALTER TABLE t_uploadfile_base RENAME TO t_uploadfile_base_temp";

				// 创建新表
				String uploadingFileTable = "CREATE TABLE IF NOT EXISTS t_uploadfile_base "
						+ "([docid] TEXT NOT NULL UNIQUE,"
						+ "[display] TEXT,"
						+ "[docname] TEXT,"
						+ "[doctype] TEXT,"
						+ "[size] TEXT,"
						+ "[parentpath] TEXT,"
						+ "[originalPath] TEXT,"
						+ "[rev] TEXT,"
						+ "[modified] TEXT,"
						+ "[mparentdocid] TEXT,"
						+ "PRIMARY KEY(docid))";

				// 转移旧数据到新表，mparentdocid 以 oldbase 标识旧数据
				String DataTrans_u = "insert into t_uploadfile_base(docid, display, docname, doctype, size, parentpath, originalPath, rev, modified, mparentdocid ) "
						+ "select docid, display, docname, doctype, size, parentpath, originalPath, rev, modified, \"oldbase\" from t_uploadfile_base_temp";

				// 删除临时表
				String deleteTemp_u = "DROP TABLE t_uploadfile_base_temp";

				// Same four steps for the upload table, which also carries originalPath across.
				db.execSQL(alterToTemp_u);
				db.execSQL(uploadingFileTable);
				db.execSQL(DataTrans_u);
				db.execSQL(deleteTemp_u);

			}
			
			// Rebuilds the wifi settings table and copies userid and wifi, giving every existing
			// row an isFirstShow value of "1".
			if (oldVersion < 6) {
				// 备份原表
				String alterToTemp = "ALTER TABLE t_wifiSetup_base RENAME TO t_wifiSetup_base_temp";

				// 创建新表
				String wifiTable = "CREATE TABLE IF NOT EXISTS t_wifiSetup_base "
						+ "([userid] TEXT NOT NULL UNIQUE,"
						+ "[wifi] TEXT,"
						+ "[isFirstShow] TEXT,"
						+"PRIMARY KEY(userid))";

				// 转移旧数据到新表，isFirstShow 统一置为 "1"
				String DataTrans = "insert into t_wifiSetup_base(userid, wifi, isFirstShow) select userid, wifi, \"1\" from t_wifiSetup_base_temp";

				// 删除临时表
				String deleteTemp = "DROP TABLE t_wifiSetup_base_temp";

				db.execSQL(alterToTemp);
				db.execSQL(wifiTable);
				db.execSQL(DataTrans);
				db.execSQL(deleteTemp);
			}
			
		}
	}
}
