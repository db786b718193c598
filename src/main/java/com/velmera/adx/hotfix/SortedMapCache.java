package com.velmera.adx.hotfix;

import java.util.TreeMap;

public class SortedMapCache<K, V> extends MultiValueMap<K, V> {
    /**
     * Keys are ordered by the comparator; keys it judges equal share one entry.
     */
    public SortedMapCache(CaseInsensitiveComparator comparator) {
        super(new TreeMap<>(comparator));
    }
}
