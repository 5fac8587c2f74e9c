/*
 * Abstract base for a cache that maps keys to values through a private HashMap of ValueHolder
 * wrappers, giving subclasses removal by key and clearing of all entries.
 */
package com.huawei.mcs.cloud.msg.cache;

import java.util.HashMap;

public abstract class KeyedCache<K, V> {

    private final HashMap<K, ValueHolder<V>> entries = new HashMap<K, ValueHolder<V>>();

    protected KeyedCache() {
    }

    public V remove(K key) {
        ValueHolder entry = entries.remove(key);
        // Returns null both when the key is absent and when the holder's value is null, so callers
        // cannot tell these two cases apart.
        return entry != null ? (V) entry.value : null;
    }

    public void clear() {
        entries.clear();
    }

    private static class ValueHolder<V> {
        V value;
    }
}
