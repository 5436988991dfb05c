package com.evsafen.sdk.cutandroll;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The store's database (evsafen.db), which numbers its directories.
 */
public class CRDBManager {
    private static final String DB_NAME = "evsafen.db";
    private static final String TABLE = "cr_dir";

    public static CRDBManager createDBManager() {
        return new CRDBManager();
    }

    /**
     * The id of the directory's row, 0 when the database or the row is missing.
     */
    public int getDirItemId(String dirName) {
        File path = CRDataManager.getContext().getDatabasePath(DB_NAME);
        if (!path.exists()) {
            return 0;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            cursor = db.rawQuery("SELECT id FROM " + TABLE + " WHERE name = ?", new String[]{dirName});
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
    }
}
