/*
 * Wraps one writable SQLite connection to the preview table and matches records by file URL. The
 * connection is opened in the constructor at a path from FilePreviewConfig. updateORInsert reads
 * first, then either inserts or updates. close must be the last call, since every other method
 * uses the same connection.
 */
package com.evsafen.sdk.preview.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evsafen.sdk.preview.FilePreviewConfig;
import com.evsafen.sdk.preview.bean.FilePreviewInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePreviewSqliteManger {

    /**
     * Opened once in the constructor and shared by every method until close.
     */
    private SQLiteDatabase db; // 各种sql操作使用的工具类
    private FilePreviewSqliteHelper mFilePreviewSqliteHelper;

    public FilePreviewSqliteManger(Context context) {
        // The parent directory is created first. If it neither exists nor can be made, the
        // constructor throws a RuntimeException. A null parent means the path has no directory
        // part, so nothing is created.
        String filePreviewDatabasePath = FilePreviewConfig.getInstance().getFilePreviewDatabasePath();
        File file = new File(filePreviewDatabasePath).getParentFile();
        if (file != null && (!file.exists() && !file.mkdirs())) {
            throw new RuntimeException("cannot create dir:" + file.getAbsolutePath());
        }
        mFilePreviewSqliteHelper = new FilePreviewSqliteHelper(context, filePreviewDatabasePath);
        // Opens the file now, running onCreate for a new database, so constructing this object
        // does disk I/O.
        db = mFilePreviewSqliteHelper.getWritableDatabase();
    }

    /**
     * @param preview 往数据库中插入信息
     */
    public void insert(FilePreviewInfo preview) {
        // Only non-null fields and a non-zero status are written; other columns take the table
        // defaults. For example, a record with only a URL and file path stores '' as its preview
        // path and 0 as is_online.
        ContentValues values = new ContentValues();
        if (preview.getFileUrl() != null)
            values.put(FilePreviewSqliteHelper.FILE_URL, preview.getFileUrl());
        if (preview.getFilePath() != null)
            values.put(FilePreviewSqliteHelper.FILE_PATH, preview.getFilePath());
        if (preview.getPreviewFilePath() != null)
            values.put(FilePreviewSqliteHelper.PREVIEW_PATH, preview.getPreviewFilePath());
        if (preview.getPreviewFormat() != null)
            values.put(FilePreviewSqliteHelper.PREVIEW_FORMAT, preview.getPreviewFormat());
        if (preview.getOnlinePreviewStatus() != 0)
            values.put(FilePreviewSqliteHelper.IS_ONLINE, preview.getOnlinePreviewStatus());
        if (preview.getOnlinePreviewUrl() != null)
            values.put(FilePreviewSqliteHelper.ONLINE_URL, preview.getOnlinePreviewUrl());
        // Adds a row even when the URL is already stored, and query then returns every such row;
        // updateORInsert avoids this.
        db.insert(FilePreviewSqliteHelper.TABLE_FILE, null, values);
    }

    /**
     * @param preview 根据url更新数据库
     */
    public void update(FilePreviewInfo preview) {
        // The URL is not written because it is the match key. Null fields and a 0 status leave the
        // stored values unchanged, so this method cannot reset is_online to 0 or clear a path.
        ContentValues values = new ContentValues();
        if (preview.getFilePath() != null)
            values.put(FilePreviewSqliteHelper.FILE_PATH, preview.getFilePath());
        if (preview.getPreviewFilePath() != null)
            values.put(FilePreviewSqliteHelper.PREVIEW_PATH, preview.getPreviewFilePath());
        if (preview.getPreviewFormat() != null)
            values.put(FilePreviewSqliteHelper.PREVIEW_FORMAT, preview.getPreviewFormat());
        if (preview.getOnlinePreviewStatus() != 0)
            values.put(FilePreviewSqliteHelper.IS_ONLINE, preview.getOnlinePreviewStatus());
        if (preview.getOnlinePreviewUrl() != null)
            values.put(FilePreviewSqliteHelper.ONLINE_URL, preview.getOnlinePreviewUrl());
        // Changes every row whose URL matches; if none matches, nothing happens.
        db.update(FilePreviewSqliteHelper.TABLE_FILE, values,
                FilePreviewSqliteHelper.FILE_URL + "=?"
                , new String[]{preview.getFileUrl()});
    }

    public List<FilePreviewInfo> query(String url) {
        List<FilePreviewInfo> filePreviewInfos = new ArrayList<>();

        // The URL is bound as a parameter. String.valueOf turns a null URL into the text "null",
        // which matches only rows stored with that literal text.
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s=?",
                FilePreviewSqliteHelper.TABLE_FILE, FilePreviewSqliteHelper.FILE_URL),
                new String[]{String.valueOf(url)});
        while (cursor.moveToNext()) {
            FilePreviewInfo filePreviewInfo = new FilePreviewInfo();
            // The URL comes from the argument, which equals the stored column by the WHERE clause;
            // _ID is not read.
            filePreviewInfo.setFileUrl(url);
            filePreviewInfo.setFilePath(cursor.getString(cursor.getColumnIndex(FilePreviewSqliteHelper.FILE_PATH)));
            filePreviewInfo.setPreviewFilePath(cursor.getString(cursor.getColumnIndex(FilePreviewSqliteHelper.PREVIEW_PATH)));
            filePreviewInfo.setPreviewFormat(cursor.getString(cursor.getColumnIndex(FilePreviewSqliteHelper.PREVIEW_FORMAT)));
            filePreviewInfo.setOnlinePreviewStatus(cursor.getInt(cursor.getColumnIndex(FilePreviewSqliteHelper.IS_ONLINE)));
            filePreviewInfo.setOnlinePreviewUrl(cursor.getString(cursor.getColumnIndex(FilePreviewSqliteHelper.ONLINE_URL)));
            filePreviewInfos.add(filePreviewInfo);
        }
        cursor.close();
        return filePreviewInfos;
    }

    public void updateORInsert(FilePreviewInfo filePreviewInfo) {
        // If no row has this URL, all fields are inserted. Otherwise every matching row is updated
        // with the non-null fields.
        List<FilePreviewInfo> filePreviewInfos = query(filePreviewInfo.getFileUrl());
        if (filePreviewInfos.size() == 0) {
            insert(filePreviewInfo);
        } else {
            update(filePreviewInfo);
        }
    }


    /**
     * 关闭数据库
     */
    public void close() {
        // After this the field still refers to the closed database, so this manager cannot be
        // reused.
        db.close();
    }

}
