/*
 * Static helpers for the array-backed maps: shared zero-length arrays to start from, power-of-two
 * sizing, and binary searches whose negative result encodes where a missing value belongs.
 */
package util.arraymap;

/**
 * Shared empty arrays, array sizing and binary search over the sorted prefix of an array.
 */
class ContainerHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final long[] EMPTY_LONGS = new long[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * The smallest power of two, at least 4, that holds need entries.
     */
    static int idealLongArraySize(int need) {
        // Example: a need of 5 doubles 4 to 8; any need up to 4 gives 4.
        int size = 4;
        while (size < need) {
            size <<= 1;
        }
        return size;
    }

    /**
     * Returns the index of value in array[0..size), or ~insertionPoint when it is absent.
     */
    static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift halves the sum correctly even when lo + hi exceeds
            // Integer.MAX_VALUE.
            int mid = (lo + hi) >>> 1;
            if (array[mid] < value) {
                lo = mid + 1;
            } else if (array[mid] > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // Example: searching 6 in [2, 5, 9] ends with lo at 2 and returns ~2, which is -3; the
        // result is negative exactly when value is absent.
        return ~lo;
    }

    static int binarySearch(long[] array, int size, long value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (array[mid] < value) {
                lo = mid + 1;
            } else if (array[mid] > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }
}
