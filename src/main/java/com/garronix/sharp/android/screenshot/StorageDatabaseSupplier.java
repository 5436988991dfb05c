package com.garronix.sharp.android.screenshot;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens React Native's local storage database (RKStorage), whose catalystLocalStorage table holds
 * the key/value pairs that the JavaScript side stores.
 */
public class StorageDatabaseSupplier extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "RKStorage";
    private static final int DATABASE_VERSION = 1;

    public StorageDatabaseSupplier(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE catalystLocalStorage (key TEXT PRIMARY KEY, value TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase get() {
        return getWritableDatabase();
    }
}
