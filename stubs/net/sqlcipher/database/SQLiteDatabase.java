// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (native library, not loadable
// here): hands every call on to an android.database.sqlite.SQLiteDatabase and turns its
// exceptions into the SQLCipher types. The database is not encrypted; the password is not used.
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase mDb;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        mDb = db;
    }

    android.database.sqlite.SQLiteDatabase raw() {
        return mDb;
    }

    /** The native libraries need no loading here. */
    public static void loadLibs(Context context) {
    }

    /** The query runs (fills its first window) here, so SQL errors surface as SQLCipher types. */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            Cursor cursor = mDb.rawQuery(sql, selectionArgs);
            cursor.getCount();
            return cursor;
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public void execSQL(String sql) {
        try {
            mDb.execSQL(sql);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            mDb.execSQL(sql, bindArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public void beginTransaction() {
        try {
            mDb.beginTransaction();
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void endTransaction() {
        try {
            mDb.endTransaction();
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public void close() {
        mDb.close();
    }

    static SQLiteException translate(android.database.sqlite.SQLiteException e) {
        SQLiteException result;
        String msg = e.getMessage();
        if (e instanceof android.database.sqlite.SQLiteAbortException) {
            result = new SQLiteAbortException(msg);
        } else if (e instanceof android.database.sqlite.SQLiteConstraintException) {
            result = new SQLiteConstraintException(msg);
        } else if (e instanceof android.database.sqlite.SQLiteDatabaseCorruptException) {
            result = new SQLiteDatabaseCorruptException(msg);
        } else if (e instanceof android.database.sqlite.SQLiteDiskIOException) {
            result = new SQLiteDiskIOException(msg);
        } else if (e instanceof android.database.sqlite.SQLiteDoneException) {
            result = new SQLiteDoneException(msg);
        } else if (e instanceof android.database.sqlite.SQLiteFullException) {
            result = new SQLiteFullException(msg);
        } else if (e instanceof android.database.sqlite.SQLiteMisuseException) {
            result = new SQLiteMisuseException(msg);
        } else {
            result = new SQLiteException(msg);
        }
        result.initCause(e);
        return result;
    }
}
