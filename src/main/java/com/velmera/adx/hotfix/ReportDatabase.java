/*
 * Stores ad log events as encrypted JSON rows in the ad_event table so they can be read back in
 * insertion order and removed once handled. insert serialises with Gson and encrypts, query
 * decrypts and copies each row id onto its AdLog, and delete removes rows by those ids. The three
 * methods are synchronized on the instance.
 */
package com.velmera.adx.hotfix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velmera.adx.sdk.bridge.BridgeSQLiteHelper;
import com.velmera.adx.sdk.bridge.CryptoBridge;
import com.velmera.media.AdLog;
import com.velmera.media.Logger;
import com.velmera.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库工具
 *
 */
public final class ReportDatabase extends AdDatabaseHelper implements BridgeSQLiteHelper {

  public static ReportDatabase instance;

  public ReportDatabase(Context context) {
    super(context);
  }

  /**
   * 插入事件数据
   *
   * @param item 事件数据
   */
  public final synchronized void insert(AdLog item) {
    try {
      String json = GsonUtils.toJson(item);
      Logger.dInner("ad_event_adx", "inset data: " + json);
      SQLiteDatabase db = getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("event", CryptoBridge.encrypt(json));
      // Any failure, including serialisation or encryption, is only logged and the event is
      // dropped without telling the caller.
      db.insert("ad_event", null, values);
    } catch (Exception e) {
      Logger.e("ad_event_adx", "inset error: " + e.getMessage());
    }
  }

  /**
   * 事件数据查询
   *
   * @return 事件数据列表
   */
  public final synchronized List<AdLog> query(int number) {
    List<AdLog> list = new ArrayList<>();
    SQLiteDatabase db = getReadableDatabase();
    // Ascending id returns the oldest events first, and number caps the count, so 50 returns at
    // most 50 events.
    String sql = "SELECT * FROM ad_event ORDER BY id ASC LIMIT " + number;

    try (Cursor cursor = db.rawQuery(sql, null)) {
      if (cursor.moveToFirst()) {
        do {
          String content = cursor.getString(cursor.getColumnIndex("event"));
          AdLog log = GsonUtils.fromJson(CryptoBridge.decrypt(content), AdLog.class);
          // The row id is copied onto the log so callers can pass it back to delete.
          log.id = cursor.getLong(cursor.getColumnIndex("id"));
          list.add(log);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      // If an exception occurs partway through the cursor, the rows parsed so far are still
      // returned.
      Logger.e("ad_event_adx", "query error: " + e.getMessage());
    }

    return list;
  }

  /**
   * 删除数据
   *
   * @param ids id列表
   */
  public final synchronized void delete(List<Long> ids) {

    // Returning early on null or empty input avoids building an empty IN () clause.
    if (ids == null || ids.isEmpty()) {
      return;
    }

    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();

    try {
      // Ids are joined into the IN list, so [3, 7] gives IN (3,7); the transaction commits only if
      // execSQL succeeds.
      String sql = "DELETE FROM ad_event WHERE id IN ("+ TextUtils.join(",",ids) +")";
      db.execSQL(sql);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      Logger.e("ad_event_adx", "delete error: " + e.getMessage());
    } finally {
      db.endTransaction();
    }
  }
}
