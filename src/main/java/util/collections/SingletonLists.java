/*
 * Wraps Collections.singletonList, an immutable list holding exactly one element.
 */
package util.collections;

import java.util.Collections;
import java.util.List;

abstract class SingletonLists {
    public static <T> List<T> singleton(T element) {
        return Collections.singletonList(element);
    }
}
