package com.garronix.goldshop.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The single ORMLite helper for the database file, which holds the ContentFile table.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {
    private static DBHelper instance;

    // name of the database file for your application
    private static final String DB_NAME = "video.db";

    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DB_VERSION = 1;

    private final String TAG = DBHelper.class.getSimpleName();


    /**
     * The context passed here is held for the lifetime of the singleton, so getHelper passes the
     * application context.
     */
    DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Get a helper for this connection source.
     *
     * @param context to open DB connection
     * @return an {@link DBHelper} instance against the provided context
     */

    public static DBHelper getHelper(Context context) {
        // The lock is held for the whole lookup, so only one helper is ever created.
        synchronized (DBHelper.class) {
            context = context.getApplicationContext();
            if (instance == null) {
                synchronized (DBHelper.class) {
                    if (instance == null) {
                        instance = new DBHelper(context);
                    }
                }
            }
            return instance;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource src) {
        try {
            // The table schema comes from the @DatabaseField annotations on ContentFile.
            TableUtils.createTable(src, ContentFile.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource src, int oldVersion, int newVersion) {
        try {
            // An upgrade drops the table and all saved rows, then recreates it empty. Raising
            // DB_VERSION therefore discards stored content records.
            TableUtils.dropTable(src, ContentFile.class, true);
            onCreate(db, src);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * DAO cache keyed by simple class name. Two classes with the same simple name would share one
     * entry.
     */
    private Map<String, Dao> daos = new HashMap<>();

    /**
     * synchronized so that concurrent callers get the same cached DAO instead of each creating
     * one.
     */
    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;
    }

    /**
     * Close the database connections.
     */
    @Override
    public void close() {
        super.close();
        for (String key : daos.keySet()) {
            Dao dao = daos.get(key);
        }
    }
}
