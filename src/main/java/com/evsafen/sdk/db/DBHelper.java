/*
 * Wraps one encrypted SQLCipher database opened through SQLiteOpenHelper, and forwards schema
 * creation and upgrade to the caller's OpenCallback. Opening is reference counted: obtainDatabase
 * opens on the first holder and closeDatabase closes when the last one releases, with the
 * constructor taking the first reference. The key is a random UUID made on first use, stored
 * encrypted in shared preferences and decrypted on later opens. Queries, statements and
 * transactions go straight to the current database handle.
 */
package com.evsafen.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.evsafen.sdk.encryption.EncryptionHelper;
import com.evsafen.sdk.utils.SharedPreferenceUtil;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DBHelper {
	private SQLiteOpenHelper mDBOpenHelper;
	private SQLiteDatabase mDatabase;
	/**
	 * Number of obtainDatabase calls not yet matched by closeDatabase.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();
	private OpenCallback mOpenCallback;
	private boolean hasOpened;
	private Context mContext;
	private static final String DB_PASSWORD = "db_password";
	public interface OpenCallback {
		void onCreate(SQLiteDatabase db, String dbName);

		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, String dbName);
	}

	public DBHelper(Context context, final String dbName,
	                int newVersion, OpenCallback callback) {
		mContext = context;
		// The native SQLCipher libraries must be loaded before the database is opened below.
		SQLiteDatabase.loadLibs(mContext);
		mOpenCallback = callback;
		mDBOpenHelper = new SQLiteOpenHelper(context, dbName, null, newVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				mOpenCallback.onCreate(db, dbName);
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
				mOpenCallback.onUpgrade(database, oldVersion, newVersion, dbName);
			}
		};
		// Opens the database at once, so a new helper starts with a count of 1.
		obtainDatabase();
	}

	public synchronized SQLiteDatabase obtainDatabase() {
		// Only the step from 0 to 1 opens; for example, two obtains then one close leave it open
		// at a count of 1.
		if (mOpenCounter.incrementAndGet() == 1) {
			mDatabase = mDBOpenHelper.getWritableDatabase(getPassword());
		}
		hasOpened = true ;
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			mDatabase.close();
			hasOpened = false ;
		}
	}

	public Cursor query(String sql) {
		return mDatabase.rawQuery(sql, null);
	}

	public Cursor query(String sql, String[] selectionArgs) {
		return mDatabase.rawQuery(sql, selectionArgs);
	}

	public void execSQL(String sql,Object[] args){
		synchronized (mDatabase){
			mDatabase.execSQL(sql,args);
		}
	}

	/**
	 * Starts a transaction and runs the statements in it; the caller must finish with
	 * commitTransaction or rollbackTransaction.
	 */
	public void beginTransaction(String[] sqls) {
		mDatabase.beginTransaction();
		for(String sql: sqls)
			mDatabase.execSQL(sql);
	}

	public void commitTransaction() {
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
	}

	public void rollbackTransaction() {
		// Ending without setTransactionSuccessful discards the transaction's changes.
		mDatabase.endTransaction();
	}

	public synchronized boolean hasOpened(){
		return hasOpened ;
	}

	public synchronized void setHasOpened(boolean hasOpened){
		this.hasOpened = hasOpened ;
	}

	private String getPassword (){
		// An empty string means no key has been stored yet.
		String encrytedPassword = SharedPreferenceUtil.getPreferences(DB_PASSWORD, "");
		if (!TextUtils.isEmpty(encrytedPassword)){
			return EncryptionHelper.getInstance(mContext).decrypt(encrytedPassword);
		}else{
			encrytedPassword = UUID.randomUUID().toString();
			SharedPreferenceUtil.putPreferences(DB_PASSWORD, EncryptionHelper.getInstance(mContext).encrypt(encrytedPassword));
			return encrytedPassword ;
		}

	}
}
