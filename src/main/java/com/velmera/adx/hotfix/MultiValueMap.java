/*
 * Maps each key to a list of values, kept in the map passed to the constructor.
 */
package com.velmera.adx.hotfix;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultiValueMap<K, V> {
    public final Map<K, List<V>> values;

    public MultiValueMap(AbstractMap abstractMap) {
        this.values = abstractMap;
    }

    /**
     * Returns the first value added for the key, or null when the key is absent or its list is
     * empty.
     */
    public final Object getFirst(Object key) {
        List<V> list = this.values.get(key);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public final List getValues(String key) {
        return this.values.get(key);
    }

    /**
     * Null keys are ignored; each new key starts with a list of capacity 2, and duplicate values
     * are kept in insertion order.
     */
    public final void add(K key, V value) {
        if (key == null) {
            return;
        }
        if (!this.values.containsKey(key)) {
            this.values.put(key, new ArrayList(2));
        }
        this.values.get(key).add(value);
    }

    /**
     * Drops all earlier values, so the key ends up holding only this one value.
     */
    public final void replace(K key, V value) {
        this.values.remove(key);
        add(key, value);
    }
}
