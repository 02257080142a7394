/*
 * Maps long keys to objects using two parallel arrays kept sorted by key and searched by binary
 * search. Deletion marks a slot with the TOMBSTONE marker and sets needsGc instead of shifting
 * entries. gc later packs the live entries to the front. The index-based calls (indexOfKey, keyAt,
 * valueAt, size) compact first, so their indices count only live entries. get and put search the
 * uncompacted arrays, treating tombstones as absent or reusable.
 */
package util.arraymap;

public class LongSparseArray<E> implements Cloneable {
    /**
     * Compared by identity. Being private, it can never equal a value a caller stores.
     */
    private static final Object TOMBSTONE = new Object();
    /**
     * Number of occupied slots, tombstones included until gc runs.
     */
    private int count;
    private boolean needsGc;
    private long[] keys;
    private Object[] values;

    public LongSparseArray() {
        this(10);
    }

    public LongSparseArray(int initialCapacity) {
        this.needsGc = false;
        // A capacity of 0 shares the empty arrays, so nothing is allocated until the first put
        // grows them.
        if (initialCapacity == 0) {
            this.keys = ContainerHelpers.EMPTY_LONGS;
            this.values = ContainerHelpers.EMPTY_OBJECTS;
            return;
        }
        int capacity = ContainerHelpers.idealLongArraySize(initialCapacity);
        this.keys = new long[capacity];
        this.values = new Object[capacity];
    }

    /**
     * Two-pointer pass, where i reads and o writes. With values [A, T, B], A stays at 0, T is
     * skipped, and B moves to 1 with slot 2 nulled, giving count 2. Keys beyond the new count are
     * left stale but are never read.
     */
    private void gc() {
        int n = this.count;
        long[] keys = this.keys;
        Object[] values = this.values;
        int o = 0;
        for (int i = 0; i < n; i++) {
            Object val = values[i];
            if (val != TOMBSTONE) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }
                o++;
            }
        }
        this.needsGc = false;
        this.count = o;
    }

    public void clear() {
        int n = this.count;
        Object[] values = this.values;
        // Only value references are nulled so they can be garbage collected; keys beyond count are
        // ignored.
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        this.count = 0;
        this.needsGc = false;
    }

    @Override
    public LongSparseArray<E> clone() {
        try {
            // super.clone copies fields shallowly. Cloning both arrays makes the copy's structure
            // independent, but the stored values themselves are shared.
            LongSparseArray<E> clone = (LongSparseArray) super.clone();
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so this branch cannot run.
            throw new AssertionError(e);
        }
    }

    public E get(long key) {
        return get(key, null);
    }

    public E get(long key, E valueIfKeyNotFound) {
        // No compaction is needed here, because tombstoned slots keep their keys in sorted
        // position and the search still works across them.
        int i = ContainerHelpers.binarySearch(this.keys, this.count, key);
        if (i < 0 || this.values[i] == TOMBSTONE) {
            return valueIfKeyNotFound;
        }
        return (E) this.values[i];
    }

    public int indexOfKey(long key) {
        if (this.needsGc) {
            gc();
        }
        return ContainerHelpers.binarySearch(this.keys, this.count, key);
    }

    public long keyAt(int index) {
        if (this.needsGc) {
            gc();
        }
        return this.keys[index];
    }

    public void put(long key, E value) {
        int i = ContainerHelpers.binarySearch(this.keys, this.count, key);
        if (i >= 0) {
            this.values[i] = value;
        } else {
            // i ^ -1 is ~i, turning a negative search result back into an index: -3 becomes 2.
            int insertIndex = i ^ (-1);
            // Reusing a tombstone at the insertion point keeps the keys sorted. For example, with
            // keys [10, 20, 30] and 20 deleted, put(15) lands on index 1 and gives 10 < 15 < 30.
            if (insertIndex < this.count && this.values[insertIndex] == TOMBSTONE) {
                this.keys[insertIndex] = key;
                this.values[insertIndex] = value;
            } else {
                // Compaction happens only when the arrays are full. The search is then repeated
                // because gc moved the entries.
                if (this.needsGc && this.count >= this.keys.length) {
                    gc();
                    insertIndex = ContainerHelpers.binarySearch(this.keys, this.count, key) ^ (-1);
                }
                // The arrays grow only when every slot is in use; all old slots are copied to the
                // front of the new ones.
                if (this.count >= this.keys.length) {
                    int newSize = ContainerHelpers.idealLongArraySize(this.count + 1);
                    long[] nkeys = new long[newSize];
                    Object[] nvalues = new Object[newSize];
                    System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                    System.arraycopy(this.values, 0, nvalues, 0, this.values.length);
                    this.keys = nkeys;
                    this.values = nvalues;
                }
                // Shifts the tail right by one to open slot insertIndex.
                if (this.count - insertIndex != 0) {
                    System.arraycopy(this.keys, insertIndex, this.keys, insertIndex + 1, this.count - insertIndex);
                    System.arraycopy(this.values, insertIndex, this.values, insertIndex + 1, this.count - insertIndex);
                }
                this.keys[insertIndex] = key;
                this.values[insertIndex] = value;
                this.count++;
            }
        }
    }

    public void delete(long key) {
        int i = ContainerHelpers.binarySearch(this.keys, this.count, key);
        // A missing key or one already deleted leaves the array unchanged.
        if (i >= 0 && this.values[i] != TOMBSTONE) {
            this.values[i] = TOMBSTONE;
            this.needsGc = true;
        }
    }

    /**
     * Takes the raw slot index without compacting. Deletions do not move slots, so an index from
     * keyAt or indexOfKey stays valid until the next gc.
     */
    public void removeAt(int index) {
        if (this.values[index] != TOMBSTONE) {
            this.values[index] = TOMBSTONE;
            this.needsGc = true;
        }
    }

    public int size() {
        if (this.needsGc) {
            gc();
        }
        return this.count;
    }

    public E valueAt(int index) {
        if (this.needsGc) {
            gc();
        }
        return (E) this.values[index];
    }

    @Override
    public String toString() {
        // size() compacts first, so the loop can use count directly, and keyAt and valueAt will
        // not compact again.
        if (size() <= 0) {
            return "{}";
        }
        // Presized at about 28 characters per entry to limit buffer growth.
        StringBuilder buffer = new StringBuilder(this.count * 28);
        buffer.append('{');
        for (int i = 0; i < this.count; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            long key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            // Printing a map that contains itself would recurse without end, so a placeholder is
            // written instead.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
