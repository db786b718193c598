/*
 * Opens the SQLite file at schema version 3. It holds cached ad bodies in ad_cache and events in
 * ad_event, creating both tables on first use and migrating older files.
 */
package com.velmera.adx.hotfix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdDatabaseHelper extends SQLiteOpenHelper {
    public AdDatabaseHelper(Context context) {
        // Raising this version makes SQLiteOpenHelper call onUpgrade with the stored version.
        super(context, "limo_sdk_adx.db", null, 3);
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // A fresh install gets rid in the CREATE statement, so it needs no migration. A
            // failure is only logged, and ad_event is still created.
            sqLiteDatabase.execSQL("CREATE TABLE ad_cache (cacheId INTEGER PRIMARY KEY AUTOINCREMENT, currentAdTime INTEGER, adUnitId TEXT, price INTEGER, keepLiveTime INTEGER, rid TEXT DEFAULT '', adBody TEXT);");
        } catch (Exception e) {
            AdLogger.error("Failed to create ad_cache table", e);
        }
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS ad_event(id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS ad_event(id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT);");
            try {
                sqLiteDatabase.execSQL("CREATE TABLE ad_cache (cacheId INTEGER PRIMARY KEY AUTOINCREMENT, currentAdTime INTEGER, adUnitId TEXT, price INTEGER, keepLiveTime INTEGER, rid TEXT DEFAULT '', adBody TEXT);");
            } catch (Exception e) {
                AdLogger.error("Failed to create ad_cache table", e);
            }
        }
        // Adds rid to tables made by version 2. When the table already has rid, as after the step
        // above, the ALTER fails and is only logged.
        if (oldVersion < 3) {
            try {
                sqLiteDatabase.execSQL("ALTER TABLE ad_cache ADD COLUMN rid TEXT DEFAULT ''");
            } catch (Exception e) {
                AdLogger.error("Failed to add rid column to ad_cache table", e);
            }
        }
    }
}
