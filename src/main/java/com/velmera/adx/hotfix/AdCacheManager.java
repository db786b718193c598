/*
 * Stores a new ad cache entry in a SQLite table and returns the highest-priced entry for the same
 * ad unit that is still inside its keep-alive window. insertAndFindBest does the work in three
 * steps. First it writes the row, with the body encrypted, under a lock on the database helper.
 * Then it reads back every row for the ad unit. Finally it gathers the ids of expired rows for one
 * bulk delete and tracks the best price among the rest. getDbHelper creates the helper once, so
 * all calls share one helper and one write lock.
 */
package com.velmera.adx.hotfix;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.velmera.adx.sdk.ContextHolder;
import com.velmera.adx.sdk.bridge.CryptoBridge;
import com.velmera.adx.util.StringUtils;
import com.velmera.media.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 广告缓存管理器（写入/清理/查询）
 *
 * <p>
 * 功能：
 * <ul>
 *   <li>写入：将新请求得到的 AdCacheEntry 插入数据库</li>
 *   <li>查询：查询同一 adUnitId 的所有缓存</li>
 *   <li>清理：统一做两件事
 *       <ol>
 *         <li>删除过期项（now - currentAdTime > keepLiveTime）</li>
 *         <li>在有效缓存里选择最优（按 price 最大）</li>
 *       </ol>
 *   </li>
 * </ul>
 */
public final class AdCacheManager {

    /** 单例实例 */
    public static final AdCacheManager INSTANCE = new AdCacheManager();

    /** 懒加载的数据库实例：线程安全延迟初始化 */
    public volatile AdCacheDatabase dbHelper;

    /** 写入时对 adBody 加密；随后清理过期项，并返回价格最高的未过期缓存 */
    public final AdCacheEntry insertAndFindBest(AdCacheEntry cachedAd, long now) {
        // The helper is also the monitor for the insert below, so concurrent writes through this
        // manager run one at a time.
        AdCacheDatabase dao = getDbHelper();

        // An entry with an empty body is not stored, but its ad unit is still queried and cleaned,
        // so an older cached ad can still be returned.
        if (!StringUtils.isEmpty(cachedAd.getAdBody())) {
            // 1) 写入：串行化写操作
            synchronized (dao) {
                try {
                    Logger.dInner("ad_cache", "inset data: " + cachedAd.getAdBody());
                    SQLiteDatabase db = dao.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    // Only adBody goes through CryptoBridge.encrypt; time, keep-alive, unit, price
                    // and rid are stored as given.
                    cv.put("adBody", CryptoBridge.encrypt(cachedAd.getAdBody()));
                    cv.put("currentAdTime", cachedAd.getCurrentAdTime());
                    cv.put("keepLiveTime", cachedAd.getKeepLiveTime());
                    cv.put("adUnitId", cachedAd.getAdUnitId());
                    cv.put("price", cachedAd.getPrice());
                    cv.put("rid", cachedAd.getRid());
                    db.insert("ad_cache", null, cv);
                } catch (Exception e) {
                    // 写入异常仅记录日志，不影响后续查询与清理
                    Logger.e("ad_cache", "inset error: " + e.getMessage());
                }
            }
        }
        // 2) 查询 + 清理：批量删除过期项
        List<AdCacheEntry> all = dao.queryByAdUnit(cachedAd.getAdUnitId());

        List<Long> toDeleteIds = new ArrayList<>();

        AdCacheEntry best = null;
        // Starting at Long.MIN_VALUE lets the first unexpired entry become best on its first
        // comparison, whatever its price above that minimum.
        long bestPrice = Long.MIN_VALUE;

        Iterator<AdCacheEntry> iterator = all.iterator();
        while (iterator.hasNext()) {
            AdCacheEntry c = iterator.next();
            // Example: currentAdTime 1000, keepLiveTime 500. At now 1500 the gap of 500 is not
            // greater than 500, so the entry is kept. At now 1501 it is expired. The caller's now
            // must use the same unit as the stored times.
            boolean expired = (now - c.getCurrentAdTime()) > c.getKeepLiveTime();
            if (expired) {
                // 过期项先收集 id，稍后一次性删除
                toDeleteIds.add(c.getCacheId());
                // 并将其从内存中移除，避免参与最优选择阶段
                iterator.remove();
            } else {
                // 3) 最优选择：仅针对“未过期”的数据
                // 规则：取 price 最大者
                if (c.getPrice() > bestPrice) {
                    // The comparison is strict, so when prices tie, the entry met first in query
                    // order stays best.
                    bestPrice = c.getPrice();
                    best = c;
                }
            }
        }

        // 批量删除过期项
        dao.delete(toDeleteIds);
        // Null when every row was expired or the unit had no rows; the delete runs even with an
        // empty id list.
        return best;
    }

    /**
     * 懒加载获取数据库实例（双重检查锁定）
     * <p>
     * 首次需要访问数据库时再创建实例。
     */
    public final AdCacheDatabase getDbHelper() {
        // The first check skips locking once the helper exists; the second, under the lock, stops
        // two threads from both creating it.
        if (dbHelper == null) {
            synchronized (this) {
                if (dbHelper == null) {
                    // Built from the global application context, so the helper does not hold on to
                    // a short-lived context.
                    dbHelper = AdCacheDatabase.getInstance(ContextHolder.getGlobalAppContext());
                }
            }
        }
        return dbHelper;
    }

}
