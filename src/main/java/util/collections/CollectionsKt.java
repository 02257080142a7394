/*
 * Static shortcuts returning a one-element list or the shared empty list through helper classes.
 */
package util.collections;

import java.util.List;

public abstract class CollectionsKt extends CollectionsBase {
    public static <T> List<T> singletonListOf(T element) {
        return SingletonLists.singleton(element);
    }

    public static List emptyList() {
        return EmptyLists.emptyList();
    }
}
