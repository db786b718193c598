/*
 * A MultiValueMap whose backing map is a LinkedHashMap, which keeps its keys in insertion order.
 */
package com.velmera.adx.hotfix;

import java.util.LinkedHashMap;

public final class LinkedMultiValueMap<K, V> extends MultiValueMap<K, V> {

    public LinkedMultiValueMap() {
        super(new LinkedHashMap<>());
    }
}
