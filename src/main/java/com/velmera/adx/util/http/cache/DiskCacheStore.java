package com.velmera.adx.util.http.cache;

import com.velmera.adx.hotfix.CacheEntityDao;
import com.velmera.adx.hotfix.CacheStore;

import java.util.List;

/**
 * The HTTP cache kept in SQLite cache_table through CacheEntityDao, one entry per key.
 */
public final class DiskCacheStore implements CacheStore<CacheEntity> {
    public static final DiskCacheStore INSTANCE = new DiskCacheStore();

    /**
     * Returns the entry stored under key, or null.
     */
    @Override
    public CacheEntity get(String key) {
        CacheEntityDao dao = (CacheEntityDao) CacheEntityDao.getInstance();
        // The key is bound as an argument, not spliced into the SQL. Only the first matching row
        // is read.
        List<CacheEntity> rows = dao.queryRaw("SELECT * FROM " + dao.getTableName() + " WHERE key = ? LIMIT 1", key);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Stores entity under key, replacing any entry of that key.
     */
    @Override
    public void save(CacheEntity entity, String key) {
        // The entity passed in is changed: its key is overwritten before the insert.
        entity.setKey(key);
        CacheEntityDao.getInstance().insert(entity);
    }
}
