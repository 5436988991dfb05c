/*
 * Lets JavaScript open, query, change and delete SQLCipher databases, which DBManager keeps by
 * name, through a React Native module. Opening runs an OpenTask on its own thread. If DBManager
 * reports a create or upgrade, the callback resolves the open promise early with the old version.
 * It then blocks on the database's monitor until JavaScript calls upgradeDatabase, which hands
 * over statements through the shared sqls field and notifies. Queries, statements and transaction
 * calls run one at a time on a shared single-thread executor, each looking up its helper by name.
 * Close and delete run on the calling thread.
 */
package com.obdetro.react.modules.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.evsafen.sdk.db.DBErrorHelper;
import com.evsafen.sdk.db.DBHelper;
import com.evsafen.sdk.db.DBManager;
import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.Log;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import org.json.JSONException;
import org.json.JSONObject;

public class SQLiteModule extends ReactContextBaseJavaModule {

  private static final String TAG = SQLiteModule.class.getSimpleName();

  /**
   * Set by the create and upgrade callbacks. upgradeDatabase locks on it, so an open that hit one
   * of those callbacks must come first; synchronizing on null throws NullPointerException.
   */
  private SQLiteDatabase mDatabase;
  /**
   * 创建或者升级数据库时使用
   */
  private Promise mUpgradePromise;

  /**
   * Handoff between upgradeDatabase and a waiting callback; an empty array means no statements
   * have arrived yet.
   */
  private String[] sqls;

  /**
   * Static and single-threaded, so query, execSQL and transaction calls from every module instance
   * run strictly in submission order; opening does not use it.
   */
  private static Executor sExecutor = Executors.newSingleThreadExecutor();

  public SQLiteModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * An empty name rejects with code 10000. Otherwise the work moves to a thread named
   * jsOpenDBThread and this method returns at once; the promise is settled by the task or by a
   * callback.
   */
  @ReactMethod
  public void openDatabase(final String dbName, final int newVersion, Promise promise) {

    if (TextUtils.isEmpty(dbName)) {
      promise.reject(String.valueOf(10000), "dbName can not be null!!");
      return;
    }
    OpenTask openTask = new OpenTask();
    openTask.dbName = dbName;
    openTask.newVersion = newVersion;

    openTask.mOpenPromise = promise;
    Log.d(TAG, "js请求打开数据库："+dbName);
    Thread thread = new Thread(openTask);
    thread.setName("jsOpenDBThread");
    thread.start();

  }

  /**
   * The callbacks share the task object, so setting needUpdate here tells OpenTask.run not to
   * resolve the open promise a second time.
   */
  private DBHelper.OpenCallback initOpenCallback(final OpenTask task) {
    return new DBHelper.OpenCallback() {
      @Override
      public void onCreate(SQLiteDatabase db, String dbName) {
          mDatabase = db;
          // wait needs this monitor, and upgradeDatabase locks the same object (mDatabase is db)
          // to fill sqls and call notifyAll.
          synchronized (db) {
           try {
             // Reset before the open promise settles, so this open waits for its own statements
             // rather than a previous call's.
             sqls = new String[] {};
             //之前没有创建，这次需要创建
             task.needUpdate = true;
             // Resolving with version 0 tells JavaScript that the database is new, before any
             // table exists; for a fresh "a.db" it gets {version: 0, databaseName: "a.db"} and is
             // expected to call upgradeDatabase.
             task.mOpenPromise.resolve(getWritableDBVersionMap(dbName, 0));

             mDatabase = db;
             // wait releases the monitor so upgradeDatabase can enter. Once that call fills sqls
             // and notifies, each statement runs in array order and the upgrade promise resolves.
             // The loop then ends because sqls is no longer empty.
             while (sqls.length == 0) {
               //若用户还未传入sql，讲线程阻塞，等待用户执行
               Log.d(TAG, "数据库需创建，等待js传输sql");
               db.wait();
               //用户传入sql后，创建
               for (String sql : sqls) {
                 db.execSQL(sql);
               }
               //创建之后impromise
               mUpgradePromise.resolve("succ");
               Log.d(TAG, "数据库创建成功");
             }
           } catch (SQLiteException e) {
             // The exception is reported to monitoring with its SQL error code and rethrown.
             // OpenTask.run then catches it, but does not reject the already resolved open
             // promise.
             mUpgradePromise.reject(DBErrorHelper.getSQLErrorCode(e), e.getMessage(), e);
             Log.e(TAG, "创建表失败", e);
             String msg = String.format("open时创建表失败,dbname:%s", dbName);
             JSONObject extra = new JSONObject();
             try {
               extra.put("errorcode", DBErrorHelper.getSQLErrorCode(e));
             } catch (JSONException e1) {
               e1.printStackTrace();
             }
             WmonitorUtils.exception("woempexsqlite", "wormpexsqlite_file_broken",msg,e,extra);
             throw e;
           } catch (InterruptedException e) {
             // An interrupted wait is reported with errorcode 11 and is not rethrown, so
             // OpenTask.run finishes without an error.
             mUpgradePromise.reject(DBErrorHelper.getSQLErrorCode(e), e.getMessage(), e);
             Log.e(TAG, "opentask thread intrupted");
             String msg = String.format("open时数据库文件损坏,dbname:%s", dbName);
             JSONObject extra = new JSONObject();
             try {
               extra.put("errorcode", 11);
             } catch (JSONException e1) {
               e1.printStackTrace();
             }
             WmonitorUtils.exception("woempexsqlite", "wormpexsqlite_file_broken",msg,e,extra);
           }
          }
      }

      // Works like onCreate but resolves the open promise with oldVersion. Opening version 3 over
      // an existing version 2 resolves {version: 2}, and JavaScript then sends the upgrade
      // statements.
      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, String dbName) {
          mDatabase = db;
          synchronized (db) {
              try {
                sqls = new String[] {};
                task.needUpdate = true;
                task.mOpenPromise.resolve(getWritableDBVersionMap(dbName, oldVersion));
                //之前已经创建，这次需要更新
                while (sqls.length == 0) {
                  //若用户还未传入sql，讲线程阻塞，等待用户执行
                  Log.d(TAG, "数据库需升级，等待js传输sql");
                  db.wait();
                  //用户传入sql后，创建
                  for (String sql : sqls) {
                    db.execSQL(sql);
                  }
                  //创建之后impromise
                  mUpgradePromise.resolve("succ");
                  Log.d(TAG, "数据库升级成功");
                }
              } catch (SQLiteException e) {
                mUpgradePromise.reject(DBErrorHelper.getSQLErrorCode(e), e.getMessage(), e);
                Log.e(TAG, "升级数据看失败", e);
                throw e;
              } catch (InterruptedException e) {
                mUpgradePromise.reject(DBErrorHelper.getSQLErrorCode(e), e.getMessage(), e);
                Log.e(TAG, "open task thread intrupted");
                String msg = String.format("upgrade时数据库文件损坏,dbname:%s,oldversion:%s,newVersion:%s", dbName, oldVersion,
                    newVersion);
                JSONObject extra = new JSONObject();
                try {
                  extra.put("errorcode", 11);
                } catch (JSONException e1) {
                  e1.printStackTrace();
                }
                WmonitorUtils.exception("woempexsqlite", "wormpexsqlite_file_broken",msg,e,extra);
              }
          }
      }
    };
  }

  private void reset() {
    mUpgradePromise = null;
  }

  /**
   * Checks run in order: empty name (10000), null array (1), then versions. A rejected call does
   * not notify, so a waiting create or upgrade callback keeps waiting. The cast requires the array
   * instance supplied by the React Native bridge.
   */
  @ReactMethod
  public void upgradeDatabase(final String dbName, final ReadableArray sqlsArray, final int newVersion,
      final int oldVerison, Promise promise) {
          synchronized (mDatabase) {
              if (TextUtils.isEmpty(dbName)) {
                promise.reject(String.valueOf(10000), "dbName can not be null!!");
                return;
              }

              if (sqlsArray == null) {
                promise.reject(String.valueOf(1), "sqls can not be null!!!");
                return;
              }

              // For example, newVersion 2 with oldVerison 2 rejects with 10001 and logs a
              // monitoring error.
              if(newVersion <= oldVerison) {
                promise.reject(String.valueOf(10001), "version error");
                Log.d(TAG, "版本错误");
                WmonitorUtils.error("woempexsqlite", "wormpexsqlite_upgrade_version_error",
                    String.format("要打开的版本小于之前的版本,newVersion:%s,oldVersion:%s", newVersion, oldVerison));
              } else {
                ReadableNativeArray nativeArray = (ReadableNativeArray) sqlsArray;
                // The callback leaves sqls as an empty String[], so toArray allocates a new array
                // sized to the list. Two statements give String[2], and every element must be a
                // string.
                sqls = nativeArray.toArrayList().toArray(sqls);
                // Stored before notifying so the woken callback resolves this call's promise.
                mUpgradePromise = promise;
                // The waiting thread wakes but cannot proceed until this synchronized block exits.
                mDatabase.notifyAll();
                Log.d(TAG,"js传输sql成功，开始创建或升级数据库");
              }
          }
  }

  /**
   * Resolves with an array of row maps built by getQueryArray. It rejects with 10000 for an empty
   * name, 10002 when no helper is open under that name, 1 for a null sql, or the SQL error code on
   * failure.
   */
  @ReactMethod
  public void query(final String dbName, final String sql, final ReadableArray params, Promise promise) {

    sExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (TextUtils.isEmpty(dbName)) {
          promise.reject(String.valueOf(10000), "dbName can not be null!!");
          return;
        } 

        DBHelper helper = DBManager.getInstance().getDBHelper(dbName);
        if(helper == null) {
          promise.reject(String.valueOf(10002), "Not open database");
          return;
        }

        if (sql == null) {
          promise.reject(String.valueOf(1), "sql can not be null!!!");
          return;
        }

        ReadableNativeArray nativeArray = (ReadableNativeArray) params;
        Object[] values = nativeArray.toArrayList().toArray();
        String[] ps = new String[values.length];
        // Every argument is bound as text. Null stays null and true becomes "1". Bridge numbers
        // arrive as Double, so a JavaScript 5 becomes "5.0".
        for (int i = 0; i < values.length; i++) {
          // Booleans as 1 / 0, the way execSQL binds them.
          ps[i] = values[i] == null ? null : values[i] instanceof Boolean
              ? ((Boolean) values[i] ? "1" : "0") : String.valueOf(values[i]);
        }
        Cursor cursor;
        try {
          cursor = helper.query(sql, ps);
          // The cursor is fully read into the result array before closing, so nothing refers to it
          // afterwards.
          WritableArray wa = getQueryArray(cursor);
          cursor.close();
          promise.resolve(wa);
        } catch (SQLiteException e) {
          promise.reject(DBErrorHelper.getSQLErrorCode(e), e.getMessage(), e);
          Log.e(TAG, "查询失败", e);
        }
      }
    });
  }

  /**
   * Unlike query, the parameter values are passed to the helper as the bridge delivered them, with
   * no conversion to strings. It resolves "succ" once the helper returns.
   */
  @ReactMethod
  public void execSQL(final String dbName, final String sql, final ReadableArray params, Promise promise) {

    sExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (TextUtils.isEmpty(dbName)) {
          promise.reject(String.valueOf(10000), "dbName can not be null!!");
          return;
        }

        DBHelper helper = DBManager.getInstance().getDBHelper(dbName);
        if(helper == null) {
          promise.reject(String.valueOf(10002), "Not open database");
          return;
        }

        if (sql == null) {
          promise.reject(String.valueOf(1), "sql can not be null!!!");
          return;
        }

        ReadableNativeArray nativeArray = (ReadableNativeArray) params;
        Object[] ps = new Object[] {};
        // Passing an empty Object[] makes toArray return a new array sized to the parameter list.
        ps = nativeArray.toArrayList().toArray(ps);
        try {
          helper.execSQL(sql, ps);
          promise.resolve("succ");
          Log.d(TAG, "执行sql成功");
        } catch (SQLiteException e) {
          promise.reject(DBErrorHelper.getSQLErrorCode(e), e.getMessage(), e);
          Log.e(TAG, "执行sql失败", e);
        }
      }
    });
  }

  /**
   * Runs on the calling thread rather than the executor. Any exception from closing is rejected
   * with code 10002.
   */
  @ReactMethod
  public void closeDatabase(String dbName, Promise promise) {
    try {

      if (TextUtils.isEmpty(dbName)) {
        promise.reject(String.valueOf(10000), "dbName can not be null!!");
        return;
      }

      DBHelper helper = DBManager.getInstance().getDBHelper(dbName);
      if(helper == null) {
        promise.reject(String.valueOf(10002), "Not open database");
        return;
      }

      helper.closeDatabase();
      promise.resolve("succ");
      Log.d(TAG, "关闭数据库成功："+dbName);
    } catch (Exception e) {
      promise.reject(String.valueOf(10002), e.getMessage(), e);
      Log.e(TAG, "close db error!", e);
    }
  }

  /**
   * The statement list is handed to the helper's beginTransaction; the promise resolves only after
   * that call returns without a SQLiteException.
   */
  @ReactMethod
  public void beginTransaction(final String dbName, final ReadableArray sqlsArray, Promise promise) {
    sExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (TextUtils.isEmpty(dbName)) {
          promise.reject(String.valueOf(10000), "dbName can not be null!!");
          return;
        }

        DBHelper helper = DBManager.getInstance().getDBHelper(dbName);
        if(helper == null) {
          promise.reject(String.valueOf(10002), "Not open database");
          Log.d(TAG, "数据库未打开");
          return;
        }

        ReadableNativeArray nativeArray = (ReadableNativeArray) sqlsArray;
        String[] ps = new String[] {};
        // The list elements must be strings to fit the String[] that toArray fills.
        ps = nativeArray.toArrayList().toArray(ps);
        try {
          helper.beginTransaction(ps);
        } catch (SQLiteException e) {
          promise.reject(DBErrorHelper.getSQLErrorCode(e), e.getMessage(), e);
          Log.e(TAG, "transaction error:", e);
          return;
        }
        promise.resolve("succ");
        Log.d(TAG, "开启事务成功");
      }
    });
  }

  /**
   * Both a SQLiteException and an IllegalStateException (the log calls it "no transaction
   * pending") reject with the code DBErrorHelper gives and skip the success resolve.
   */
  @ReactMethod
  public void commitTransaction(final String dbName, Promise promise) {
    sExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (TextUtils.isEmpty(dbName)) {
          promise.reject(String.valueOf(10000), "dbName can not be null!!");
          return;
        }

        DBHelper helper = DBManager.getInstance().getDBHelper(dbName);
        if(helper == null) {
          promise.reject(String.valueOf(10002), "Not open database");
          return;
        }

        try {
          helper.commitTransaction();
        } catch (SQLiteException e) {
          promise.reject(DBErrorHelper.getSQLErrorCode(e), e.getMessage(), e);
          Log.e(TAG, "commit transaction error:", e);
          return;
        } catch (IllegalStateException e) {
          promise.reject(DBErrorHelper.getSQLErrorCode(e), e.getMessage(), e);
          Log.e(TAG, "no transaction pending:", e);
          return;
        }
        promise.resolve("succ");
        Log.d(TAG, "提交事务成功:"+dbName);
      }
    });
  }

  /**
   * Mirrors commitTransaction: it is queued on the same executor, so it runs after any earlier
   * queued statements.
   */
  @ReactMethod
  public void rollbackTransaction(final String dbName, Promise promise) {
    sExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (TextUtils.isEmpty(dbName)) {
          promise.reject(String.valueOf(10000), "dbName can not be null!!");
          return;
        }

        DBHelper helper = DBManager.getInstance().getDBHelper(dbName);
        if(helper == null) {
          promise.reject(String.valueOf(10002), "Not open database");
          return;
        }

        try {
          helper.rollbackTransaction();
        } catch (SQLiteException e) {
          promise.reject(DBErrorHelper.getSQLErrorCode(e), e.getMessage(), e);
          Log.e(TAG, "rollback transaction error:", e);
          return;
        } catch (IllegalStateException e) {
          promise.reject(DBErrorHelper.getSQLErrorCode(e), e.getMessage(), e);
          Log.e(TAG, "no transaction pending:", e);
          return;
        }
        promise.resolve("succ");
        Log.d(TAG, "回滚成功："+dbName);
      }
    });
  }

  /**
   * Runs on the calling thread. It closes an open helper first, then deletes the file at the
   * context's database path. A missing file rejects with 10003 and a failed delete with 10004.
   */
  @ReactMethod
  public void deleteDatabase(String dbName, Promise promise) {
    if (TextUtils.isEmpty(dbName)) {
      promise.reject(String.valueOf(10000), "dbName can not be null!!");
      return;
    }

    DBHelper openHelper = DBManager.getInstance().getDBHelper(dbName);
    if (openHelper != null) {
      openHelper.closeDatabase();
    }
    Context context = getReactApplicationContext();
    File dbFile = context.getDatabasePath(dbName);
    String fp = dbFile.getPath();
    File file = new File(fp);
    if (file.exists()) {
      boolean delete = file.delete();
      if (!delete) {
        promise.reject(String.valueOf(10004), "delete failed");
        Log.d(TAG, "删除数据库失败");
        return;
      }
      promise.resolve("succ");
      Log.d(TAG, "删除数据库成功："+dbName);
    } else {
      promise.reject(String.valueOf(10003), "db file not exists.");
      Log.d(TAG, "删除数据库失败，数据库不存在");
    }
    //从数据库管理类里移除
      DBManager.getInstance().getDbHelperMap().remove(dbName);
  }

  @Override
  public String getName() {
    return "RNXSQLite";
  }

  /**
   * Holds one open request. needUpdate is the flag the create and upgrade callbacks set through
   * their reference to this task.
   */
  public class OpenTask implements Runnable {

    private String dbName;
    private int newVersion;
    /**
     * open时使用
     */
    private Promise mOpenPromise;
    private boolean needUpdate;

    @Override
    public void run() {
        try {
          DBManager.getInstance().createDBInstanceIfNeed(getReactApplicationContext(), dbName, newVersion,
              initOpenCallback(this));
          // Only when no create or upgrade callback ran does the open resolve here, with the
          // requested newVersion.
          if (!needUpdate) {
            // 数据库不需要更新，直接打开完成
            mOpenPromise.resolve(getWritableDBVersionMap(dbName, newVersion));
            Log.d(TAG, "数据库不需要升级，直接打开");
          }
        } catch (SQLiteException e) {
          // When a callback already resolved the open promise, the upgrade promise carries the error.
          if (!needUpdate) {
            mOpenPromise.reject(DBErrorHelper.getSQLErrorCode(e), e.getMessage(), e);
          }
          Log.e(TAG, "打开失败", e);
          // The failure is reported to monitoring whether or not the open promise was already
          // resolved.
          WmonitorUtils.exception("woempexsqlite", "wormpexsqlite_file_broken",
              String.format("数据库dbname:%s,version:%s,打开失败", dbName, newVersion));
        }
    }
  }

  /**
   * Builds one map per row, keyed by column name. NULL becomes null, INTEGER is read with getLong,
   * FLOAT becomes a double and TEXT a string. BLOB columns are left out. An empty result gives an
   * empty array.
   */
  private static WritableArray getQueryArray(Cursor c) {
    WritableArray wa = Arguments.createArray();
    int columnCount = c.getColumnCount();
    while (c.moveToNext()) {
      WritableMap wm = Arguments.createMap();
      for (int i = 0; i < columnCount; i++) {
        String columnName = c.getColumnName(i);
        int type = c.getType(i);
        switch (type) {
        case Cursor.FIELD_TYPE_NULL:
          wm.putNull(columnName);
          break;
        case Cursor.FIELD_TYPE_INTEGER:
          // INTEGER values are stored as doubles, so integers above 2^53 lose precision;
          // 9007199254740993 arrives as 9007199254740992.
          wm.putDouble(columnName, c.getLong(i));
          break;
        case Cursor.FIELD_TYPE_FLOAT:
          wm.putDouble(columnName, c.getDouble(i));
          break;
        case Cursor.FIELD_TYPE_BLOB:
          // do nothing
          break;
        case Cursor.FIELD_TYPE_STRING:
          wm.putString(columnName, c.getString(i));
          break;
        default:
          break;
        }
      }
      if (wm != null) {
        wa.pushMap(wm);
      }
    }
    return wa;
  }

  /**
   * Shape of every open result; for example, ("a.db", 2) gives {version: 2, databaseName: "a.db"}.
   */
  private static WritableMap getWritableDBVersionMap(String dbName, int version) {
    WritableMap map = Arguments.createMap();
    map.putInt("version", version);
    map.putString("databaseName", dbName);
    return map;
  }
}
