/*
 * A MultiValueMap backed by a TreeMap, so keys stay ordered by the given comparator.
 */
package com.velmera.adx.hotfix;

import java.util.TreeMap;

public class SortedMultiValueMap<K, V> extends MultiValueMap<K, V> {
    public SortedMultiValueMap(CaseInsensitiveComparator comparator) {
        super(new TreeMap<>(comparator));
    }
}
