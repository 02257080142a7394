/*
 * Gives an index-based map the three java.util views. A subclass supplies the col* primitives over
 * entries indexed 0 to colGetSize() - 1, with offset 0 for a key and 1 for a value. The views and
 * their iterators call those primitives on every read and write and keep no copy. Equality,
 * hashing and the remaining bulk operations come from the AbstractSet and AbstractCollection
 * bases, which work through iterator and size.
 */
package util.arraymap;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * The entry set, key set and values of a map kept in index order. Each reads and removes through
 * the col* methods, so changes show in the map at once.
 */
abstract class MapCollections<K, V> {

    protected abstract int colGetSize();

    protected abstract Object colGetEntry(int index, int offset);

    protected abstract int colIndexOfKey(Object key);

    protected abstract int colIndexOfValue(Object value);

    protected abstract Map<K, V> colGetMap();

    protected abstract void colPut(K key, V value);

    protected abstract V colSetValue(int index, V value);

    protected abstract void colRemoveAt(int index);

    protected abstract void colClear();

    /**
     * Removes every key of collection from map, and tells whether the map changed.
     */
    public static <K, V> boolean removeAllHelper(Map<K, V> map, Collection<?> collection) {
        // Example: map {a, b} with collection [a, absent] goes from size 2 to 1, so the result is
        // true; keys missing from the map change nothing.
        int oldSize = map.size();
        for (Object key : collection) {
            map.remove(key);
        }
        return oldSize != map.size();
    }

    /**
     * Walks the indexes in order, handing out the key (offset 0) or value (offset 1) of each.
     */
    private class IndexIterator<T> implements Iterator<T> {
        private final int offset;
        /**
         * Index of the next element; after a removal it steps back, so the entry that shifts into
         * the gap is not skipped.
         */
        private int index;
        /**
         * Allows one remove per next, as the Iterator contract requires.
         */
        private boolean canRemove;

        IndexIterator(int offset) {
            this.offset = offset;
        }

        T element(int index) {
            return (T) colGetEntry(index, offset);
        }

        @Override
        public boolean hasNext() {
            // Reads the size on each call, so removals through this iterator shorten the walk.
            return index < colGetSize();
        }

        @Override
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            canRemove = true;
            return element(index++);
        }

        @Override
        public void remove() {
            if (!canRemove) {
                throw new IllegalStateException();
            }
            canRemove = false;
            // Example: after next returned entry 2, index is 3; remove deletes entry 2 and sets
            // index back to 2, where the former entry 3 now sits.
            colRemoveAt(--index);
        }
    }

    public Set<Map.Entry<K, V>> getEntrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return new IndexIterator<Map.Entry<K, V>>(0) {
                    @Override
                    Map.Entry<K, V> element(final int index) {
                        // Each entry copies its key and value when it is handed out and stays
                        // bound to its index.
                        return new AbstractMap.SimpleEntry<K, V>((K) colGetEntry(index, 0), (V) colGetEntry(index, 1)) {
                            @Override
                            public V setValue(V value) {
                                super.setValue(value);
                                // Writes through to the map at this entry's index and returns the
                                // value the map held there.
                                return colSetValue(index, value);
                            }
                        };
                    }
                };
            }

            @Override
            public boolean add(Map.Entry<K, V> entry) {
                // Compares sizes, so true means colPut added a new key.
                int oldSize = colGetSize();
                colPut(entry.getKey(), entry.getValue());
                return oldSize != colGetSize();
            }

            @Override
            public int size() {
                return colGetSize();
            }

            @Override
            public void clear() {
                colClear();
            }
        };
    }

    public Set<K> getKeySet() {
        return new AbstractSet<K>() {
            @Override
            public Iterator<K> iterator() {
                return new IndexIterator<K>(0);
            }

            @Override
            public boolean contains(Object key) {
                // Finds the key by lookup rather than by walking the iterator.
                return colIndexOfKey(key) >= 0;
            }

            @Override
            public boolean remove(Object key) {
                int index = colIndexOfKey(key);
                if (index < 0) {
                    return false;
                }
                colRemoveAt(index);
                return true;
            }

            @Override
            public boolean removeAll(Collection<?> collection) {
                // Goes through the map's remove for each key, not through the iterator.
                return removeAllHelper(colGetMap(), collection);
            }

            @Override
            public int size() {
                return colGetSize();
            }

            @Override
            public void clear() {
                colClear();
            }
        };
    }

    public Collection<V> getValues() {
        return new AbstractCollection<V>() {
            @Override
            public Iterator<V> iterator() {
                // The values view has no lookup-based remove, so values().remove walks this
                // iterator and deletes through IndexIterator.remove.
                return new IndexIterator<V>(1);
            }

            @Override
            public boolean contains(Object value) {
                return colIndexOfValue(value) >= 0;
            }

            @Override
            public int size() {
                return colGetSize();
            }

            @Override
            public void clear() {
                colClear();
            }
        };
    }
}
