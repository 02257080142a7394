/*
 * Stores a map in two parallel arrays sorted by key hash, so a lookup is a binary search plus a
 * scan of equal hashes instead of hash buckets. indexOfKey is the core: get, put and remove all
 * start from it. Its negative result tells put where to insert so the hashes stay sorted. Capacity
 * doubles as needed and shrinks only on clear.
 */
package util.arraymap;

import java.util.Arrays;
import java.util.Objects;

/**
 * Entries sorted by key hash: hashes[i] is the hash of entry i, whose key is at array[2i] and value
 * at array[2i+1]. Lookups binary-search the hashes, then compare the keys of equal hashes.
 */
public class SimpleArrayMap<K, V> {
    int[] hashes;
    Object[] array;
    /**
     * Number of live entries; slots past it in hashes, and past 2 * size in array, are spare.
     */
    int size;

    public SimpleArrayMap() {
        hashes = ContainerHelpers.EMPTY_INTS;
        array = ContainerHelpers.EMPTY_OBJECTS;
    }

    public SimpleArrayMap(SimpleArrayMap<K, V> map) {
        this();
        if (map != null) {
            hashes = Arrays.copyOf(map.hashes, map.size);
            // Copies only the live entries, so the copy starts full and its first put grows it.
            array = Arrays.copyOf(map.array, map.size << 1);
            size = map.size;
        }
    }

    /**
     * Returns the index of key, or ~i where i is the slot a new entry with this key takes.
     */
    public int indexOfKey(Object key) {
        // A null key hashes to 0 and sorts among keys whose hash code is 0.
        int hash = key == null ? 0 : key.hashCode();
        int index = ContainerHelpers.binarySearch(hashes, size, hash);
        if (index < 0) {
            return index;
        }
        int end = index;
        // The search may land anywhere in a run of equal hashes, so the run is scanned forward
        // from that point and then backward.
        for (; end < size && hashes[end] == hash; end++) {
            if (Objects.equals(key, array[end << 1])) {
                return end;
            }
        }
        for (int i = index - 1; i >= 0 && hashes[i] == hash; i--) {
            if (Objects.equals(key, array[i << 1])) {
                return i;
            }
        }
        // Example: with "Aa" present and "BB" absent, both with the same hash, end stops just past
        // the run, so put inserts "BB" right after "Aa".
        return ~end;
    }

    public int indexOfValue(Object value) {
        for (int i = 0; i < size; i++) {
            if (Objects.equals(value, array[(i << 1) + 1])) {
                return i;
            }
        }
        return -1;
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    public V get(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? (V) array[(index << 1) + 1] : null;
    }

    public V put(K key, V value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            return setValueAt(index, value);
        }
        index = ~index;
        // Grows to 4, then doubles; a map still on the shared empty arrays always grows here
        // before any write.
        if (size == hashes.length) {
            ensureCapacity(size < 4 ? 4 : size * 2);
        }
        // Shifts the tail one slot right in both arrays to open the slot at index.
        System.arraycopy(hashes, index, hashes, index + 1, size - index);
        System.arraycopy(array, index << 1, array, (index + 1) << 1, (size - index) << 1);
        hashes[index] = key == null ? 0 : key.hashCode();
        array[index << 1] = key;
        array[(index << 1) + 1] = value;
        size++;
        return null;
    }

    public V setValueAt(int index, V value) {
        V old = (V) array[(index << 1) + 1];
        array[(index << 1) + 1] = value;
        return old;
    }

    public V remove(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }

    public V removeAt(int index) {
        V old = (V) array[(index << 1) + 1];
        size--;
        System.arraycopy(hashes, index + 1, hashes, index, size - index);
        System.arraycopy(array, (index + 1) << 1, array, index << 1, (size - index) << 1);
        // Clears the freed last pair so the array keeps no reference to the removed key and value.
        array[size << 1] = null;
        array[(size << 1) + 1] = null;
        return old;
    }

    public void clear() {
        hashes = ContainerHelpers.EMPTY_INTS;
        array = ContainerHelpers.EMPTY_OBJECTS;
        size = 0;
    }

    public void ensureCapacity(int minimumCapacity) {
        if (hashes.length < minimumCapacity) {
            hashes = Arrays.copyOf(hashes, minimumCapacity);
            array = Arrays.copyOf(array, minimumCapacity << 1);
        }
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
