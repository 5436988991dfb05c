/*
 * Gives a single process-wide access point to the ContentFile table. getInstance lazily builds it
 * from the shared DBHelper and caches the table's ORMLite DAO. Each operation catches SQLException
 * and prints it rather than passing it on, so callers get no failure signal. deleteByPath uses
 * digestString as the lookup key.
 */
package com.garronix.goldshop.android.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton DAO
 */
public class ContentFileDao {

    /**
     * volatile makes the double-checked test in getInstance see a fully built instance once it is
     * published.
     */
    private volatile static ContentFileDao instance;

    private DBHelper dbHelper;

    private Dao<ContentFile, Integer> contentFilesDAO;


    private ContentFileDao(Context context) {
        try {
            dbHelper = DBHelper.getHelper(context);
            contentFilesDAO = dbHelper.getDao(ContentFile.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static ContentFileDao getInstance(Context context) {
        if (instance == null) {
            synchronized (ContentFileDao.class) {
                if (instance == null) {
                    // The application context is kept rather than the caller's, so the singleton
                    // does not hold onto an activity.
                    Context ctx = context.getApplicationContext();
                    instance = new ContentFileDao(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Inserts or updates depending on whether the id already has a row.
     */
    public void add(ContentFile contentFile) {
        try {
            contentFilesDAO.createOrUpdate(contentFile);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void delete(ContentFile contentFile) {
        try {
            contentFilesDAO.delete(contentFile);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * digest is the MD5 digest of the file path, not the path itself. Every row with that digest
     * is deleted.
     */
    public void deleteByPath(String digest) {
        try {
            List<ContentFile> contentFiles = contentFilesDAO.queryBuilder()
                    .where().eq("digestString", digest)
                    .query();
            //delete
            for (ContentFile file : contentFiles) {
                delete(file);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list if the query fails.
     */
    public List<ContentFile> queryAllContent() {
        List<ContentFile> pathList = new ArrayList<>();
        try {
            pathList = contentFilesDAO.queryBuilder().query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return pathList;
    }


}
