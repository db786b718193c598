package com.velmera.adx.hotfix;

/**
 * Keeps cached entries by key.
 */
public interface CacheStore<T> {

    T get(String key);

    /**
     * The entity comes first, then the key.
     */
    void save(T entity, String key);
}
