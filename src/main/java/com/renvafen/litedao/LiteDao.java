/*
 * Keeps one shared SQLiteOpenHelper, created lazily, for the database that DataSupport models live
 * in; initialize must run first, with any Context.
 */
package com.renvafen.litedao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Holds the database of the DataSupport models; tables are created on first use. */
public class LiteDao {
    private static final String DB_NAME = "litedao.db";
    private static Context appContext;
    private static SQLiteOpenHelper helper;

    public static void initialize(Context context) {
        // Only the application context is kept, so the static field holds no activity.
        appContext = context.getApplicationContext();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (appContext == null) throw new IllegalStateException("LiteDao.initialize(Context) was not called");
        if (helper == null) {
            // Version 1 with empty callbacks: DataSupport.table creates and extends each model's
            // table when that model is used.
            helper = new SQLiteOpenHelper(appContext, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** Closes the open database; the next getDatabase() opens it again. */
    public static synchronized void refreshLiteDao() {
        // Database objects returned earlier are closed along with the helper.
        if (helper != null) helper.close();
        helper = null;
    }
}
