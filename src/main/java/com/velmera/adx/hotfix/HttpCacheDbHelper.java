package com.velmera.adx.hotfix;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the HTTP cache: table cache_table, one row per key (a new row replaces the old one).
 */
public final class HttpCacheDbHelper extends SQLiteOpenHelper {

    public HttpCacheDbHelper() {
        super(AdConfig.getApplication(), "velmera_http_cache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cache_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE, head TEXT, data BLOB, local_expires INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
