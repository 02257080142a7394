/*
 * A java.util.Map on top of SimpleArrayMap's storage. Keys and values sit interleaved in one
 * array, with the key at 2i and the value at 2i+1. The entry, key and value views come from one
 * lazily built MapCollections adapter. That adapter reads through size, array and the index
 * lookups, and writes through put, setValueAt, removeAt and clear, so changes made through a view
 * reach this map.
 */
package util.arraymap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {
    /**
     * Null until the first view is requested, then reused for every later view.
     */
    MapCollections<K, V> collections;

    private MapCollections<K, V> getCollections() {
        if (collections == null) {
            collections = new MapCollections<K, V>() {
                @Override
                protected int colGetSize() {
                    return ArrayMap.this.size;
                }

                @Override
                protected Object colGetEntry(int index, int offset) {
                    // Offset 0 selects the key and 1 the value. For example, index 3 with offset 1
                    // reads array[7].
                    return ArrayMap.this.array[(index << 1) + offset];
                }

                @Override
                protected int colIndexOfKey(Object key) {
                    return ArrayMap.this.indexOfKey(key);
                }

                @Override
                protected int colIndexOfValue(Object value) {
                    return ArrayMap.this.indexOfValue(value);
                }

                @Override
                protected Map<K, V> colGetMap() {
                    return ArrayMap.this;
                }

                @Override
                protected void colPut(K key, V value) {
                    ArrayMap.this.put(key, value);
                }

                @Override
                protected V colSetValue(int index, V value) {
                    return ArrayMap.this.setValueAt(index, value);
                }

                @Override
                protected void colRemoveAt(int index) {
                    ArrayMap.this.removeAt(index);
                }

                @Override
                protected void colClear() {
                    ArrayMap.this.clear();
                }
            };
        }
        return collections;
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return getCollections().getEntrySet();
    }

    @Override
    public Set<K> keySet() {
        return getCollections().getKeySet();
    }

    public boolean removeAll(Collection<?> collection) {
        // Key removal is handed to the shared MapCollections helper, with this map as the target.
        return MapCollections.removeAllHelper(this, collection);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Room for all incoming entries is reserved in one step before the puts. Keys already
        // present are overwritten, so the reserved capacity may exceed what ends up used.
        ensureCapacity(this.size + map.size());
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Collection<V> values() {
        return getCollections().getValues();
    }

    public ArrayMap() {
    }

    public ArrayMap(SimpleArrayMap simpleArrayMap) {
        super(simpleArrayMap);
    }
}
