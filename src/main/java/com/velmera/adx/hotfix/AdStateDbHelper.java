package com.velmera.adx.hotfix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database DatabaseManager opens; no table is defined for it yet.
 */
public final class AdStateDbHelper extends SQLiteOpenHelper {

    public AdStateDbHelper(Context context) {
        // Schema version 1. SQLiteOpenHelper calls onCreate only for a new file, and onUpgrade
        // when this number rises.
        super(context, "velmera_ad_state.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
