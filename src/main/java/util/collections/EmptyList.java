/*
 * One shared empty list: its size is always 0, so iteration yields nothing and AbstractList
 * equality matches any other empty list.
 */
package util.collections;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * The one shared empty list. AbstractList already refuses add, remove and set.
 */
final class EmptyList extends AbstractList<Object> implements RandomAccess {

    static final EmptyList INSTANCE = new EmptyList();

    private EmptyList() {
    }

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public int size() {
        return 0;
    }
}
