/*
 * Defines the SQLite schema for one table of file preview records and opens it through
 * SQLiteOpenHelper at schema version 1. The public column-name constants let other code build
 * queries against the same names used in the create statement.
 */
package com.evsafen.sdk.preview.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import androidx.annotation.Nullable;

public class FilePreviewSqliteHelper extends SQLiteOpenHelper {
    private static final String TAG = FilePreviewSqliteHelper.class.getSimpleName();
    /**
     * Version handed to SQLiteOpenHelper; raising it makes the platform call onUpgrade on an
     * existing database file instead of onCreate.
     */
    private static final int DB_VERSION = 1;

    /**
     * The name is the database file name or path given to SQLiteOpenHelper; no cursor factory is
     * used.
     */
    public FilePreviewSqliteHelper(@Nullable Context context, @Nullable String name) {
        super(context, name, null, DB_VERSION);
    }

    /**
     * The whole statement is a compile-time constant, so referring to constants declared below is
     * fine. Every column but _ID has a default, so a column left out of an insert reads back as ''
     * or 0 rather than null.
     */
    private static final String FILE_CREATE_TABLE_SQL = "create TABLE "
            + FilePreviewSqliteHelper.TABLE_FILE + " ("
            + BaseColumns._ID + " integer primary key autoincrement,"
            + FilePreviewSqliteHelper.FILE_URL + " varchar(512) not null DEFAULT '',"
            + FilePreviewSqliteHelper.FILE_PATH + " varchar(512)  DEFAULT '',"
            + FilePreviewSqliteHelper.PREVIEW_PATH + " varchar(512) DEFAULT '',"
            + FilePreviewSqliteHelper.PREVIEW_FORMAT + " varchar(64) DEFAULT '',"
            + FilePreviewSqliteHelper.IS_ONLINE + " integer DEFAULT 0,"
            + FilePreviewSqliteHelper.ONLINE_URL + " varchar(512) DEFAULT ''"
            + ");";

    public static final String TABLE_FILE = "preview_file";
    public static final String FILE_URL = "file_url";
    public static final String FILE_PATH = "file_path";
    public static final String PREVIEW_PATH = "preview_path";
    public static final String PREVIEW_FORMAT = "preview_format";
    public static final String IS_ONLINE = "is_online";
    public static final String ONLINE_URL = "online_url";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        db.execSQL(FILE_CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
