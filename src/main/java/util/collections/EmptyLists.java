/*
 * Returns the shared EmptyList instance, cast unchecked to the element type.
 */
package util.collections;

import java.util.List;

abstract class EmptyLists extends SingletonLists {
    public static <T> List<T> emptyList() {
        return (List<T>) EmptyList.INSTANCE;
    }
}
