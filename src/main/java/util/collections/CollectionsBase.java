package util.collections;

/**
 * The link between CollectionsKt and the list helpers it inherits.
 */
public abstract class CollectionsBase extends EmptyLists {
}
