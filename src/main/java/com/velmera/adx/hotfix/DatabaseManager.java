/*
 * Wraps one AdStateDbHelper built from the given Context and hands out its writable SQLite
 * database, synchronized on the manager, yielding null instead of throwing when opening fails.
 */
package com.velmera.adx.hotfix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseManager {

    public static DatabaseManager instance;

    public final AdStateDbHelper dbHelper;

    public DatabaseManager(Context context) {
        dbHelper = new AdStateDbHelper(context);
    }

    // 获取可写数据库，失败时返回 null
    public final synchronized SQLiteDatabase getDatabase() {
        try {
            return dbHelper.getWritableDatabase();
        } catch (Exception e) {
            return null;
        }
    }
}
