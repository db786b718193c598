/*
 * Reads and deletes cached ad records in the ad_cache table through one process-wide instance
 * built on the application context. queryByAdUnit decrypts each stored body with CryptoBridge and
 * returns the entries for one ad unit. delete removes rows by cacheId inside a transaction. Both
 * methods are synchronized on the instance, so a query and a delete never interleave through it,
 * and both log failures instead of throwing.
 */
package com.velmera.adx.hotfix;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velmera.adx.sdk.bridge.CryptoBridge;
import com.velmera.media.Logger;

import java.util.ArrayList;
import java.util.List;

public final class AdCacheDatabase extends AdDatabaseHelper {
    public static AdCacheDatabase instance;

    public AdCacheDatabase(Context context) {
        super(context);
    }

    /**
     * Lazily creates the single instance from the application context, so no Activity is held;
     * later calls ignore their context argument.
     */
    public static synchronized AdCacheDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AdCacheDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Errors are logged and swallowed, so no match or a failure before the first row yields an
     * empty list; a failure midway still returns the rows read so far.
     */
    public final synchronized ArrayList queryByAdUnit(String adUnitId) {
        ArrayList entries = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM ad_cache WHERE adUnitId = ?", new String[]{adUnitId});
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // adBody is stored encrypted, and each row's body is decrypted before the
                        // entry is built.
                        String decryptedBody = CryptoBridge.decrypt(cursor.getString(cursor.getColumnIndex("adBody")));
                        long cacheId = cursor.getLong(cursor.getColumnIndex("cacheId"));
                        long currentAdTime = cursor.getLong(cursor.getColumnIndex("currentAdTime"));
                        long price = cursor.getLong(cursor.getColumnIndex("price"));
                        String recordAdUnitId = cursor.getString(cursor.getColumnIndex("adUnitId"));
                        long keepLiveTime = cursor.getLong(cursor.getColumnIndex("keepLiveTime"));
                        // getColumnIndex returns -1 when a table has no rid column, and the entry
                        // then gets an empty rid instead of a failed read.
                        String rid = cursor.getColumnIndex("rid") >= 0 
                                ? cursor.getString(cursor.getColumnIndex("rid")) : "";
                        AdCacheEntry entry = new AdCacheEntry();
                        entry.setCacheId(cacheId);
                        entry.setAdBody(decryptedBody);
                        entry.setCurrentAdTime(currentAdTime);
                        entry.setKeepLiveTime(keepLiveTime);
                        entry.setPrice(price);
                        entry.setAdUnitId(recordAdUnitId);
                        entry.setRid(rid);
                        entries.add(entry);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable t) {
                // The cursor is closed before rethrowing so it is not left open; a failure while
                // closing is attached as suppressed rather than replacing the original error.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        ThrowableCompat.addSuppressed(t, closeError);
                    }
                }
                throw t;
            }
            cursor.close();
        } catch (Exception e) {
            Logger.e("ad_cache", "query error: " + e.getMessage());
        }
        return entries;
    }

    public final synchronized void delete(List<Long> idList) {
        // An empty list returns before opening the database, which also avoids building the
        // invalid clause IN ().
        if(idList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            // For example, ids 3, 7 and 9 give the clause cacheId IN (3,7,9).
            String idStr = TextUtils.join(",", idList);
            db.execSQL("DELETE FROM ad_cache WHERE cacheId IN (" + idStr + ")");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("ad_cache", "delete error: " + e.getMessage());
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached, so after a
            // failed execSQL the delete is rolled back.
            db.endTransaction();
        }
    }
}
