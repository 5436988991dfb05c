/*
 * A process-wide singleton registry of DBHelper instances, keyed by database name.
 * createDBInstanceIfNeed builds a helper when none is registered or the registered one has been
 * closed. getDBHelper returns the registered helper, but it drops a closed one, and the caller
 * then gets null.
 */
package com.evsafen.sdk.db;

import android.content.Context;

import com.evsafen.sdk.utils.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * 数据库操作管理类，用于全局变量里存储数据库操作实例
 */

public class DBManager {
	private static DBManager mInstance;
	private ConcurrentHashMap<String, DBHelper> dbHelperMap = new ConcurrentHashMap<String, DBHelper>();
	private static final String TAG = "Sqlite" ;

	public static synchronized DBManager getInstance() {
		if (mInstance == null)
			return mInstance = new DBManager();
		return mInstance;
	}

	public synchronized void createDBInstanceIfNeed(Context context, final String dbname, int schemaVersion, DBHelper.OpenCallback callback) {
		// A closed helper is replaced by a fresh one, which reopens the database.
		if (dbHelperMap.get(dbname) == null || dbHelperMap.get(dbname).hasOpened() == false) {
			DBHelper dbHelper = new DBHelper(context, dbname, schemaVersion, callback);
			dbHelperMap.put(dbname, dbHelper);
			Log.d(TAG ,"创建dbHleper实例" + dbHelperMap.get(dbname));
		}

	}

	public synchronized DBHelper getDBHelper(String dbname) {
		if (dbHelperMap.get(dbname) == null) {
			Log.d(TAG ,"数据库未打开");
			return null;
		} else if (dbHelperMap.get(dbname).hasOpened() == false) {
			dbHelperMap.remove(dbname);
		}
		Log.d(TAG ,"获取dbHleper实例" + dbHelperMap.get(dbname));
		return dbHelperMap.get(dbname);
	}

	public ConcurrentHashMap<String, DBHelper> getDbHelperMap() {
		return dbHelperMap;
	}
}
