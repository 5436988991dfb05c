/*
 * Reads values from the app's React Native local-storage SQLite table (catalystLocalStorage). Keys
 * there are stored with the main project id as a prefix, and values are stored encrypted and
 * URL-encoded. init must run before query, because it opens the database and keeps the context
 * used for decryption.
 */
package com.garronix.sharp.android.screenshot;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.obdetro.react.init.RnxInitHelper;
import com.evsafen.sdk.encryption.EncryptionHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DBManager {
    private Context mContext;
    private SQLiteDatabase db;
    private static DBManager instance;


    private DBManager() {
    }


    /**
     * Creates the single instance lazily on the first call; init is a separate step that must
     * still follow.
     */
    public static DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }

        return instance;
    }

    public void init(Context context) {
        StorageDatabaseSupplier dbSupplier = new StorageDatabaseSupplier(context);
        db = dbSupplier.get();
        mContext = context;
    }

    public String query(String key) {
        String value = "";
        // For example, projectId "p1" with key "_CURRENT_PAGE" gives the stored key
        // "p1_CURRENT_PAGE". When nothing matches, query returns an empty string.
        key = wrapperKey(key, RnxInitHelper.mainProjectId);
        String sql = "select * from catalystLocalStorage where key=?";
        String[] selectionArgs = new String[]{key};
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        try {

        if (cursor.moveToFirst()) {
            // If several rows match, each one is decrypted, and the value from the last row is
            // returned.
            do {
                String  storedKey = cursor.getString(0);

                Log.e("Database",unwrapperKey(storedKey,RnxInitHelper.mainProjectId));
                 value = EncryptionHelper.getInstance(mContext.getApplicationContext()).decryptWithLock(cursor.getString(1));
                try {
                    // If UnsupportedEncodingException is thrown, the decrypted but still
                    // URL-encoded value is kept.
                    value = URLDecoder.decode(value, "utf-8");
                }catch(UnsupportedEncodingException e){
                    e.printStackTrace();
                }
                Log.e("Database","stored value read");
            } while (cursor.moveToNext());
        }
        } finally {
            cursor.close();
        }
        return value;
    }

    /**
     * Reverses wrapperKey by stripping the projectId prefix; for example, "p1abc" with "p1" gives
     * "abc". Returns an empty string when either argument is empty or the prefix does not match.
     */
    public static String unwrapperKey(String wrappedKey, String projectId) {
        if (TextUtils.isEmpty(wrappedKey) || TextUtils.isEmpty(projectId)) {
            return "";
        }
        if (wrappedKey.startsWith(projectId)) {
            return wrappedKey.substring(projectId.length());
        }
        return "";
    }


    public static String wrapperKey(String key, String projectId) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(projectId)) {
            return "";
        }
        return projectId + key;
    }


}
