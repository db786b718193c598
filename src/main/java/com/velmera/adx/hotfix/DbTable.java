/*
 * Base class for one SQLite table behind a shared SQLiteOpenHelper. Subclasses name the table,
 * insert rows and turn a raw SQL string into a list. query builds a SELECT string and hands it to
 * queryRaw, while deleteWhere runs a DELETE directly on the writable database. Clauses are
 * appended as plain text, so callers pass complete SQL fragments.
 */
package com.velmera.adx.hotfix;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class DbTable<T extends Identifiable> {

    public final SQLiteOpenHelper dbHelper;

    public abstract String getTableName();

    public abstract long insert(T data);

    public abstract ArrayList queryRaw(String sql);

    /**
     * Returns true for an empty clause without touching the database, and returns false only when
     * execSQL throws an SQLException.
     */
    public final boolean deleteWhere(String whereClause) {
        if (TextUtils.isEmpty(whereClause)) {
            return true;
        }
        boolean success = true;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.acquireReference();
        StringBuilder sb = new StringBuilder("DELETE FROM ");
        sb.append(getTableName());
        sb.append(" WHERE ");
        sb.append(whereClause);
        try {
            db.execSQL(sb.toString());
        } catch (SQLException e) {
            LogUtils.logError(e);
            success = false;
        }
        // Gives back the reference taken above, failed or not. The helper's shared database stays
        // open for other users.
        if (db != null && db.isOpen()) {
            db.close();
        }
        return success;
    }

    public DbTable(SQLiteOpenHelper sqliteOpenHelper) {
        this.dbHelper = sqliteOpenHelper;
    }

    /**
     * Adds WHERE and LIMIT only for non-empty arguments; for example, columns "*", clause "id = 2"
     * and limit "5" give SELECT * FROM <table> WHERE id = 2 LIMIT 5.
     */
    public final List query(String columns, String whereClause, String limit) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(columns);
        sb.append(" FROM ");
        sb.append(getTableName());
        if (!TextUtils.isEmpty(whereClause)) {
            sb.append(" WHERE ");
            sb.append(whereClause);
        }
        if (!TextUtils.isEmpty(null)) {
            sb.append(" ORDER BY ");
            sb.append((String) null);
        }
        if (!TextUtils.isEmpty(limit)) {
            sb.append(" LIMIT ");
            sb.append(limit);
        }
        if (!TextUtils.isEmpty(limit) && !TextUtils.isEmpty(null)) {
            sb.append(" OFFSET ");
            sb.append((String) null);
        }
        return queryRaw(sb.toString());
    }
}
